/*
 * Base for property references: two instances are equal when owner, name, signature and bound
 * receiver all match, and a reference compares with any other PropertyInterface through its
 * reflected form. The reflected object is computed on demand and cached, and hashCode and toString
 * build on the same fields and on that lookup.
 */
package unnamed;

public abstract class PropertyReferenceBase extends CallableReference implements PropertyInterface {
    public final boolean reflectionDisabled;

    public PropertyReferenceBase(Object obj, Class cls, String str, String str2, int i) {
        // Only the lowest bit of i reaches the superclass, as a boolean: 1 or 3 give true, 0 or 2
        // give false.
        super(obj, cls, str, str2, (i & 1) == 1);
        this.reflectionDisabled = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PropertyReferenceBase) {
            PropertyReferenceBase propertyReferenceBase = (PropertyReferenceBase) obj;
            return getOwner().equals(propertyReferenceBase.getOwner()) && this.name.equals(propertyReferenceBase.name) && this.signature.equals(propertyReferenceBase.signature) && VersionUtils.areEqual(this.receiver, propertyReferenceBase.receiver);
        }
        if (obj instanceof PropertyInterface) {
            // Any other property type is compared against this reference's reflected object, which
            // may trigger its lazy computation.
            return obj.equals(getReflected());
        }
        return false;
    }

    public final Reflected getReflected() {
        if (this.reflectionDisabled) {
            return this;
        }
        // Caches the result in the inherited reflected field, so computeReflected runs once per
        // instance unless it returns null.
        Reflected reflected = this.reflected;
        if (reflected == null) {
            reflected = computeReflected();
            this.reflected = reflected;
        }
        return reflected;
    }

    @Override
    public final int hashCode() {
        // The receiver is left out of the hash; equal references share owner, name and signature,
        // so equal objects still hash alike.
        int ownerHash = getOwner().hashCode() * 31;
        int combined = HashCombiner.combine(this.name, ownerHash, 31);
        return this.signature.hashCode() + combined;
    }

    @Override
    public final String toString() {
        Reflected reflected = getReflected();
        if (reflected != this) {
            return reflected.toString();
        }
        return ToStringBuilder.append(new StringBuilder("property "), this.name, " (Kotlin reflection is not available)");
    }
}

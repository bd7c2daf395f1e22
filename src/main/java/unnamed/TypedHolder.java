/*
 * A holder whose int kind tag decides what the untyped value field stores, so one class serves as
 * a header list, a constructor-based instance factory, a JSON response converter, a popup
 * positioner, a canvas transform, a connection-pool cleaner, a pending-request registry and a
 * state-flow updater. Each constructor picks the kind and fills value, and each method casts value
 * to the single type it expects. A holder must therefore only receive the calls that match how it
 * was built; any other call fails with a ClassCastException. Only construct and toString read
 * kind; every other method relies only on the runtime type of value. The static collectEndpoints,
 * instantiationError and createAdapter helpers need no holder state.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;

import site.ixvoria.vpn.bootstrap.ApiCfg;
import site.ixvoria.vpn.bootstrap.Bootstrap;
import site.ixvoria.vpn.bootstrap.CriticalRelay;

public final class TypedHolder implements InstanceFactory, ResponseConverter, PopupPositioner, RepoLoader, CanvasTransform {
    public static final BasicInfoFactory SENTINEL = new BasicInfoFactory(1);
    public static final TaggedObject POOL = new TaggedObject(20);

    /**
     * Read only by construct and toString; kind 11 means value is a Class for the allocator path,
     * kind 13 and 18 change the toString text.
     */
    public final int kind;
    /**
     * Shared by every method and cast on each use; nothing checks that the cast matches the kind,
     * so the caller must pair constructor and method.
     */
    public Object value;

    public TypedHolder(Object o, int kindValue) {
        kind = kindValue;
        value = o;
    }

    /**
     * Only the reader is kept; convert later casts value to ValueAdapter, so this constructor is
     * the one to use for response conversion.
     */
    public TypedHolder(JsonParser parser, ValueAdapter reader) {
        kind = 22;
        value = reader;
    }

    /**
     * Builds one row of ArcSegments per pair of neighbouring keyframes: count is offsets.length -
     * 1, and row idx spans offsets[idx] to offsets[idx + 1] using points[idx] and points[idx + 1].
     * kinds needs at least count entries and points at least count + 1.
     */
    public TypedHolder(int[] kinds, float[] offsets, float[][] points) {
        kind = 3;
        int count = offsets.length - 1;
        ArcSegment[][] result = new ArcSegment[count][];
        // mode and type carry over between keyframes: code 3 flips from the previous mode and any
        // unlisted code keeps the previous type. Example: kinds {1, 3, 3} gives types 1, 2, 1.
        int mode = 1;
        int type = 1;

        for (int idx = 0; idx < count; idx++) {
            int code = kinds[idx];
            switch (code) {
                case 0:
                    type = 3;
                    break;
                case 1:
                    mode = 1;
                    type = mode;
                    break;
                case 2:
                    mode = 2;
                    type = mode;
                    break;
                case 3:
                    // alternates between the two modes
                    mode = (mode == 1) ? 2 : 1;
                    type = mode;
                    break;
                case 4:
                    type = 4;
                    break;
                case 5:
                    type = 5;
                    break;
            }
            float[] fromPoints = points[idx];
            float[] toPoints = points[idx + 1];
            float fromOffset = offsets[idx];
            float toOffset = offsets[idx + 1];
            int half = fromPoints.length / 2;
            // segments is half the point count rounded up; with 4 floats it is 2, reading the x,y
            // pairs at indices 0,1 and 2,3.
            int segments = fromPoints.length % 2 + half;
            ArcSegment[] row = new ArcSegment[segments];
            for (int j = 0; j < segments; j++) {
                int a = j * 2;
                int b = a + 1;
                // toPoints is read at the same indices as fromPoints, so it must be at least as
                // long.
                row[j] = new ArcSegment(type, fromOffset, toOffset, fromPoints[a], fromPoints[b], toPoints[a], toPoints[b]);
            }
            result[idx] = row;
        }
        value = result;
    }

    /**
     * The getClass calls throw on a null argument before the provider is built. Each
     * provider gets its own lock object.
     */
    public TypedHolder(ModelStore store, ModelFactory factory, ExtrasBundle extras) {
        kind = 1;
        store.getClass();
        factory.getClass();
        extras.getClass();
        ModelProviderImpl provider = new ModelProviderImpl();
        provider.store = store;
        provider.factory = factory;
        provider.extras = extras;
        provider.lock = new TaggedObject(9);
        value = provider;
    }

    public TypedHolder(CodedSink output) {
        // Kind 8 wraps an output sink for writeGroup and writeMessage.
        kind = 8;
        ProtoInternal.checkNotNull(output, "output");
        value = output;
        // Stores this holder back on the sink so writeGroup can hand output.wrapper to the schema
        // writer, which then writes nested fields through the same holder.
        output.wrapper = this;
    }

    /**
     * value stays null here and the flag has no effect, so the caller has to assign value before
     * any method that casts it.
     */
    public TypedHolder(int kindValue, boolean flag) {
        kind = kindValue;
    }

    public TypedHolder(Context context) {
        kind = 21;
        // Keeps the application context, which lives as long as the process, so a shorter-lived
        // context passed in is not retained.
        value = context.getApplicationContext();
    }

    /**
     * Picks the value that later methods cast: 5 is the PendingRequest vector for cancelRequests
     * and clearRequests, 10 the pool for closeIdleSockets, 15 the flow for getState and
     * updateValue, 18 the node set for addNode, removeNode and toString, and 23 the header list.
     * Unlisted kinds get the composite schema info factory.
     */
    public TypedHolder(int kindValue) {
        kind = kindValue;
        switch (kindValue) {
            case 4:
                value = new AtomicInteger(0);
                break;
            case 5: {
                    // Starts the vector with 16 empty slots as backing storage.
                    PendingRequest[] slots = new PendingRequest[16];
                    value = new ArrayVector(slots);
                }
                break;
            case 7: {
                    ClientBuilder builder = new ClientBuilder();
                    builder.setLimit(5L);
                    builder.setTimeout(6L, TimeUnit.SECONDS);
                    value = new NetClient(builder);
                }
                break;
            case 10: {
                    TaskScheduler holder = TaskScheduler.INSTANCE;
                    ConnectionPoolImpl pool = new ConnectionPoolImpl(holder);
                    value = pool;
                }
                break;
            case 13: {
                    value = Collections.EMPTY_LIST;
                }
                break;
            case 15:
                // The NegativeOne seed is the marker updateValue treats as not yet set, so the
                // first update is always accepted.
                value = CoroutineBuilders.stateOf(NegativeOne.INSTANCE);
                break;
            case 18: {
                    NodeComparator comparator = Closeables.DEPTH_ORDER;
                    value = new SortedNodeSet(comparator);
                }
                break;
            case 23:
                value = new ArrayList(20);
                break;
            case 26: {
                    ValueStore store = new ValueStore();
                    value = store;
                    // install runs at most once per store; if the store is already marked entered
                    // but not installed, composeError is called before installing.
                    if (!store.installed) {
                        if (store.entered) {
                            ComposeChecks.composeError("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?");
                        }
                        store.install();
                        store.entered = true;
                    }
                }
                break;
            case 27:
                // The true access-order flag makes iteration run from least to most recently
                // accessed entry, the ordering used for LRU eviction.
                value = new LinkedHashMap(0, 0.75f, true);
                break;
            case 28:
                value = new CopyOnWriteArrayList();
                new HashMap();
                break;
            default: {
                    SchemaInfoFactory infoFactory;
                    // Any exception from the reflective lookup, such as the class being absent,
                    // falls back to SENTINEL, so the composite always holds two factories with
                    // GENERATED first.
                    try {
                        Class cls = Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory");
                        Object inst = cls.getDeclaredMethod("getInstance", null).invoke(null, null);
                        infoFactory = (SchemaInfoFactory) inst;
                    } catch (Exception e) {
                        infoFactory = SENTINEL;
                    }
                    SchemaInfoFactory[] factories = new SchemaInfoFactory[]{BasicInfoFactory.GENERATED, infoFactory};
                    CompositeInfoFactory composite = new CompositeInfoFactory();
                    composite.factories = factories;
                    Charset charset = ProtoInternal.UTF_8;
                    value = composite;
                }
                break;
        }
    }

    /**
     * Gathers endpoints in priority order: the API primary, then API fallbacks, then critical
     * relay endpoints, each source skipped when it or its list is null. A null bootstrap yields
     * only the built-in default. Entries are then passed through trimEnd with '/', entries that
     * are blank or contain "__" are dropped, and duplicates are removed last.
     */
    public static List collectEndpoints(Bootstrap bootstrap) {
        ArrayList list = new ArrayList();
        String primary = null;
        ApiCfg api = bootstrap != null ? bootstrap.getApi() : null;
        if (api != null) {
            primary = api.getPrimary();
        }
        String maybePrimary = primary;
        boolean noApi = maybePrimary == null;
        if (!noApi) {
            list.add(StringUtils.removeSuffix(maybePrimary, "/api"));
        }

        Iterable<String> fallbacks = null;
        ApiCfg api2 = bootstrap != null ? bootstrap.getApi() : null;
        boolean noFallbacks = true;
        if (api2 != null) {
            fallbacks = api2.getFallbacks();
            noFallbacks = fallbacks == null;
        }
        if (!noFallbacks) {
            for (String item : fallbacks) {
                list.add(StringUtils.removeSuffix(item, "/api"));
            }
        }

        Iterable<String> relays = null;
        CriticalRelay criticalRelay = bootstrap != null ? bootstrap.getCritical_relay() : null;
        boolean noCriticalRelay = true;
        if (criticalRelay != null) {
            relays = criticalRelay.getEndpoints();
            noCriticalRelay = relays == null;
        }
        if (!noCriticalRelay) {
            for (String item : relays) {
                list.add(item);
            }
        }

        boolean emptyList = list.isEmpty();
        // The default is added only when all three sources gave nothing, and it still goes through
        // the same trimming and filtering below.
        if (emptyList) {
            list.add("https://primary-host.example");
        }

        // sizeOrDefault only sizes the new list; the copy loop decides its contents.
        ArrayList normalized = new ArrayList(Repository.sizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            normalized.add(StringUtils.trimEnd((String) it.next(), '/'));
        }

        ArrayList filtered = new ArrayList();
        Iterator it2 = normalized.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            String str = (String) next;
            boolean blank = StringUtils.isBlank(str);
            if (!blank && !StringUtils.contains(str, "__")) {
                filtered.add(next);
            }
        }

        // Deduplication runs after trimming, so two entries that end up the same text count as
        // one.
        return CollectionUtils.distinct(filtered);
    }

    /**
     * Returns the user-facing message for types that reflection cannot instantiate, or null
     * otherwise. Interfaces are checked first because their modifiers also carry ABSTRACT, so the
     * abstract test alone would give them the class message.
     */
    public static String instantiationError(Class cls) {
        int modifiers = cls.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + cls.getName();
        }
        if (Modifier.isAbstract(modifiers)) {
            return "Abstract classes can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Class name: " + cls.getName();
        }
        return null;
    }

    /**
     * Writes a protobuf group: the start-group tag (wire type 3), the message body through the
     * schema writer, then the end-group tag (wire type 4) with the same field number. value must
     * be the CodedSink from the kind 8 constructor.
     */
    public void writeGroup(int fieldNumber, Object o, MessageSchema writer) {
        CodedSink output = (CodedSink) value;
        LiteMessage message = (LiteMessage) o;
        output.writeTag(fieldNumber, 3);
        writer.writeTo(message, output.wrapper);
        output.writeTag(fieldNumber, 4);
    }

    @Override
    public long calculatePosition(IntBounds anchor, long windowSize, LayoutDirection direction, long popupSize) {
        // value must be a VoidAction whose result packs the x offset in the high 32 bits and the y
        // offset in the low 32 bits.
        VoidAction action = (VoidAction) value;
        long offset = ((PackedOffset) action.invoke()).packed;
        long popup = popupSize;
        long window = windowSize;
        // The shift keeps the sign of x, while the y half below is masked. Example: anchor.left
        // 100 and offset x 10 give 110 before alignment.
        long shiftedAnchor = anchor.left + (offset >> 32);
        // Only the horizontal alignment depends on layout direction; the vertical call always
        // passes true.
        int xLeft = Closeables.alignOffset((int) shiftedAnchor, (int) (popup >> 32), (int) (window >> 32), direction == LayoutDirection.Ltr);
        long alignedAnchor = anchor.top + (offset & 4294967295L);
        boolean allowOverlap = true;
        int yTop = Closeables.alignOffset((int) alignedAnchor, (int) (popup & 4294967295L), (int) (window & 4294967295L), allowOverlap);
        // yTop is masked before the OR so a negative y cannot sign-extend into the x half of the
        // packed result.
        return (yTop & 4294967295L) | ((long) xLeft << 32);
    }

    @Override
    public void load(LoadCallback emojiResult) {
        String threadName = "EmojiCompatInitializer";
        NamedThreadFactory threadFactory = new NamedThreadFactory(threadName);
        LinkedBlockingDeque<Runnable> deque = new LinkedBlockingDeque<>();
        long keepAlive = 15L;
        TimeUnit unit = TimeUnit.SECONDS;
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAlive, unit, deque, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new DeferredTask(this, emojiResult, executor, 3));
    }

    public void addNode(TreeNode node) {
        // A node must be attached before insertion; the error call comes before the add.
        boolean attached = node.isAttached();
        if (!attached) {
            LayoutChecks.layoutError("DepthSortedSet.add called on an unattached node");
        }
        SortedNodeSet set = (SortedNodeSet) value;
        set.add(node);
    }

    @Override
    public Object convert(Object o) {
        // The decoding reader is cached on the body, so repeated reads of one body reuse it.
        // Without one, the charset comes from the content type when it names one, else UTF-8.
        ResponsePayload body = (ResponsePayload) o;
        BomReader source = body.reader;
        if (source == null) {
            ByteSource bytes = body.source();
            MediaKind contentType = body.contentType();
            Charset charset = Charsets.UTF_8;
            if (contentType != null) {
                Charset contentCharset = contentType.charsetOr(charset);
                if (contentCharset != null) {
                    charset = contentCharset;
                }
            }
            BomReader wrapper = new BomReader(bytes, charset);
            source = wrapper;
            body.reader = wrapper;
        }
        JsonTokenReader reader = new JsonTokenReader(source);
        // Strict mode rejects non-standard JSON; together with the END_DOCUMENT check, trailing
        // content after the first value raises JsonFormatError.
        reader.lenient = false;

        Object result;
        try {
            ValueAdapter adapter = (ValueAdapter) value;
            result = adapter.read(reader);
            if (reader.peek() != TokenKind.END_DOCUMENT) {
                throw new JsonFormatError("JSON document was not fully consumed.");
            }
        } finally {
            // The body is closed whether reading succeeds or throws.
            body.close();
        }
        return result;
    }

    @Override
    public Object construct() {
        switch (kind) {
            case 11: {
                Class type = (Class) value;
                try {
                    return AllocatorHolder.INSTANCE.newInstance(type);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            }

            default: {
                Constructor ctor = (Constructor) value;
                Object result = null;
                try {
                    result = ctor.newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionSupport.describeConstructor(ctor) + "' with no args", e);
                } catch (InvocationTargetException ite) {
                    String message = "Failed to invoke constructor '" + ReflectionSupport.describeConstructor(ctor) + "' with no args";
                    Throwable cause = ite.getCause();
                    Failures.raise(message, cause);
                } catch (IllegalAccessException e) {
                    StreamUtils2 helper = ReflectionSupport.ACCESS_HELPER;
                    String message = "Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.";
                    Failures.raise(message, e);
                }
                return result;
            }
        }
    }

    /**
     * Validates name and value with the header checks before storing them through appendPair.
     */
    public void addHeader(String name, String value) {
        name.getClass();
        value.getClass();
        CoroutineBuilders.checkHeaderName(name);
        CoroutineBuilders.checkHeaderValue(value, name);
        appendPair(name, value);
    }

    /**
     * The list stores headers flat as name, value, name, value, so even indices are names; values
     * are trimmed before storing, names are not.
     */
    public void appendPair(String name, String value) {
        name.getClass();
        value.getClass();
        ArrayList list = (ArrayList) this.value;
        list.add(name);
        String trimmed = StringUtils.trim(value).toString();
        list.add(trimmed);
    }

    /**
     * Checks only the name: every char must lie from '!' (0x21) up to but not including 0x7f, so
     * spaces, controls, DEL and non-ASCII fail. Example: "X Y" fails at index 1 with char 0x20. An
     * empty name goes to requireFailed instead.
     */
    public void addHeaderChecked(String name, String value) {
        name.getClass();
        value.getClass();
        int length = name.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                char ch = name.charAt(i);
                char first = '!';
                char last = '\u007f';
                boolean valid = first <= ch && ch < last;
                if (!valid) {
                    CoroutineErrors.illegalArgument(Durations.format("Unexpected char %#04x at %d in header name: %s", (int) ch, i, name));
                    return;
                }
            }
            appendPair(name, value);
            return;
        }
        CoroutineErrors.requireFailed("name is empty");
    }

    public HeaderList buildHeaders() {
        // Copies the flat name/value list into an array, so later changes to this holder do not
        // alter the returned HeaderList.
        return new HeaderList((String[]) ((ArrayList) value).toArray(new String[0]));
    }

    /**
     * Copies every continuation into an array before cancelling any, so the cancel loop walks a
     * fixed snapshot of the original size while slots may change. Afterwards the vector must be
     * empty, otherwise stateError is raised.
     */
    public void cancelRequests(CancellationException e) {
        ArrayVector slots = (ArrayVector) value;
        int capacity = slots.size;
        CancellableTask[] tasks = new CancellableTask[capacity];
        int index = 0;
        while (true) {
            int current = index;
            boolean hasMore = current < capacity;
            if (!hasMore) {
                break;
            }
            PendingRequest slot = (PendingRequest) slots.content[current];
            tasks[current] = slot.continuation;
            index = current + 1;
        }
        int offset = 0;
        while (true) {
            int idx = offset;
            boolean hasNext = idx < capacity;
            if (!hasNext) {
                break;
            }
            CancellableTask cancellable = tasks[idx];
            cancellable.cancel(e);
            offset = idx + 1;
        }
        int remaining = slots.size;
        boolean empty = remaining == 0;
        if (!empty) {
            String msg = "uncancelled requests present";
            StateChecks.stateError(msg);
        }
    }

    public void release() {
        ResourceHandle handle = (ResourceHandle) value;
        handle.getClass();
    }

    /**
     * Closes pooled connections with no active calls: each one is checked under its own lock,
     * removed from the pool and marked noNewExchanges, while the socket itself is closed outside
     * the lock. When the pool ends up empty, the pending cleanup tasks are cancelled.
     */
    public void closeIdleSockets() {
        ConnectionPoolImpl holder = (ConnectionPoolImpl) this.value;
        Iterator iterator = holder.connections.iterator();
        boolean hasNext = iterator.hasNext();
        while (hasNext) {
            PooledConnection connection = (PooledConnection) iterator.next();
            Socket victim = null;

            synchronized (connection) {
                if (connection.calls.isEmpty()) {
                    iterator.remove();
                    connection.noNewExchanges = true;
                    Socket cached = connection.socket;
                    cached.getClass();
                    victim = cached;
                }
            }
            if (victim != null) {
                Durations.closeQuietly(victim);
            }

            hasNext = iterator.hasNext();
        }
        if (holder.connections.isEmpty()) {
            holder.cleanupQueue.cancelAll();
        }
    }

    /**
     * Chooses how Gson-style instances of a type are created, in fixed order: EnumSet or EnumMap
     * first, then an accessible no-argument constructor (kind 12), then default implementations
     * for collection and map interfaces, then an error holder for interfaces and abstract classes,
     * and finally the kind 11 allocator holder. Example: ArrayList has a no-argument constructor,
     * so it returns a kind 12 holder.
     */
    public InstanceFactory createAdapter(TypeToken token) {
        Type type = token.getType();
        Class rawType = token.getRawType();
        InstanceFactory res = null;
        Map map = Collections.EMPTY_MAP;
        Object fromType = map.get(type);
        if (fromType != null) {
            TypeChecks.unsupported();
            return null;
        }
        Object fromRawType = map.get(rawType);
        if (fromRawType != null) {
            TypeChecks.unsupported();
            return null;
        }
        if (EnumSet.class.isAssignableFrom(rawType)) {
            res = new EnumCollectionFactory(2, type);
        } else if (rawType == EnumMap.class) {
            res = new EnumCollectionFactory(3, type);
        }
        if (res != null) {
            return res;
        }
        List list = Collections.EMPTY_LIST;
        ComposeSupportKt.flushPending();
        InstanceFactory constructorAdapter = null;
        boolean isAbstract = Modifier.isAbstract(rawType.getModifiers());
        if (!isAbstract) {
            try {
                Constructor declaredConstructor = rawType.getDeclaredConstructor(null);
                StreamUtils2 helper = ReflectionSupport.ACCESS_HELPER;
                String accessError = null;
                try {
                    declaredConstructor.setAccessible(true);
                } catch (Exception e) {
                    accessError = ("Failed making constructor '" + ReflectionSupport.describeConstructor(declaredConstructor) + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: ") + e.getMessage();
                }
                if (accessError != null) {
                    // A constructor that cannot be made accessible returns a MessageHolder instead
                    // of throwing, so the failure surfaces only when an instance is requested.
                    constructorAdapter = new MessageHolder(accessError, 1);
                } else {
                    constructorAdapter = new TypedHolder(declaredConstructor, 12);
                }
            } catch (NoSuchMethodException e) {
                constructorAdapter = null;
            }
        }
        if (constructorAdapter != null) {
            return constructorAdapter;
        }
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                res = new KindedFactory(12);
            } else if (Set.class.isAssignableFrom(rawType)) {
                res = new KindedFactory(13);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                res = new KindedFactory(14);
            } else {
                res = new KindedFactory(15);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                res = new KindedFactory(16);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                res = new KindedFactory(17);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                res = new KindedFactory(18);
            } else if (type instanceof ParameterizedType && !String.class.isAssignableFrom(TypeToken.get(((ParameterizedType) type).getActualTypeArguments()[0]).getRawType())) {
                res = new KindedFactory(19);
            } else {
                res = new KindedFactory(20);
            }
        }
        if (res != null) {
            return res;
        }
        String instantiationError = instantiationError(rawType);
        if (instantiationError != null) {
            return new MessageHolder(instantiationError, 0);
        }
        return new TypedHolder(rawType, 11);
    }

    /**
     * Builds the default provider key from the model class name and asks the provider for that
     * entry. Anonymous and local classes have no stable name and go to requireFailed. Primitive
     * arrays use the kotlinName mapping of the element name plus "Array", all other arrays use
     * "kotlin.Array", and other classes use the kotlinName mapping or, if there is none, the
     * canonical name.
     */
    public ModelInstance createViewModelKey(ClassRef modelClass) {
        ModelProviderImpl holder = (ModelProviderImpl) value;
        Class cls = modelClass.jClass;
        String key = null;
        boolean anonymous = cls.isAnonymousClass();
        if (anonymous || cls.isLocalClass()) {
            key = null;
        } else {
            boolean isArray = cls.isArray();
            if (isArray) {
                Class element = cls.getComponentType();
                String componentLabel = null;

                boolean isPrimitive = element.isPrimitive();
                if (isPrimitive) {
                    String name = element.getName();
                    String mapped = ClassNames.kotlinName(name);
                    if (mapped != null) {
                        componentLabel = mapped.concat("Array");
                    }
                }
                key = componentLabel;
                if (key == null) {
                    key = "kotlin.Array";
                }
            } else {
                String typeName = cls.getName();
                String canonical = ClassNames.kotlinName(typeName);
                if (canonical != null) {
                    key = canonical;
                } else {
                    key = cls.getCanonicalName();
                }
            }
        }
        if (key != null) {
            String fullKey = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(key);
            return holder.obtain(modelClass, fullKey);
        }
        String error = "Local and anonymous classes can not be ViewModels";
        CoroutineErrors.requireFailed(error);
        return null;
    }

    public NumberBase getState() {
        // value must be the EventFlow built by kind 15, and updateValue is its writer.
        EventFlow flow = (EventFlow) value;
        return (NumberBase) flow.getValue();
    }

    public StateValue getFontLoaded() {
        // Returns an immutable true state when the registry already reports load state 1;
        // otherwise it returns a false state that LoadListener updates later.
        EmojiRegistry repository = EmojiRegistry.get();
        boolean unlocked = repository.loadState() == 1;
        if (unlocked) {
            return new ImmutableState(true);
        }

        MutableState result = androidx.compose.runtime.d.h(Boolean.FALSE);
        LoadListener listener = new LoadListener(result, this);
        ReadWriteLock lock = (ReadWriteLock) repository.lock;
        lock.writeLock().lock();
        try {
            // The state is read again under the write lock, so the listener is either queued
            // before any later change or dispatched for the state seen here (1 or 2), and no
            // transition is missed between check and registration.
            boolean immediate = repository.state == 1;
            boolean restarted = repository.state == 2;
            if (!immediate && !restarted) {
                repository.callbacks.add(listener);
            } else {
                Handler dispatcher = repository.handler;
                int code = repository.state;
                List listeners = Arrays.asList(new LoadListener[]{listener});
                ListenerDispatch job = new ListenerDispatch(listeners, code, null);
                // Dispatch is posted to the registry handler, so the listener runs on that
                // handler's thread and not inside this lock.
                dispatcher.post(job);
            }
        } finally {
            ((ReadWriteLock) repository.lock).writeLock().unlock();
        }

        return result;
    }

    public void inset(float left, float top, float right, float bottom) {
        // Shrinks the drawing size by the insets and moves the origin to (left, top). The size
        // packs float width bits in the high 32 bits and height bits in the low 32. Example:
        // 100x50 with insets 10, 5, 10, 5 becomes 80x40 with the origin moved by (10, 5).
        MatchResult target = (MatchResult) value;
        DrawCanvas canvas = target.canvas();

        long bounds = target.size();
        float width = Float.intBitsToFloat((int) (bounds >> 32));
        float innerWidth = width - (right + left);
        float height = Float.intBitsToFloat((int) (bounds & 0xffffffffL));
        float innerHeight = height - (bottom + top);

        int packedW = Float.floatToRawIntBits(innerWidth);
        int packedH = Float.floatToRawIntBits(innerHeight);
        long size = ((long) packedW << 32) | (packedH & 0xffffffffL);

        // The negated >= test also flags NaN, which a plain < 0 test would let through.
        boolean widthInvalid = !(Float.intBitsToFloat((int) (size >> 32)) >= 0.0f);
        boolean heightInvalid = !(Float.intBitsToFloat((int) (size & 0xffffffffL)) >= 0.0f);
        boolean allowsZero = !widthInvalid && !heightInvalid;
        if (!allowsZero) {
            GeometryChecks.geometryError("Width and height must be greater than or equal to zero");
        }

        target.setSize(size);
        canvas.translate(left, top);
    }

    public boolean removeNode(TreeNode node) {
        // Like addNode, removal requires an attached node; the boolean from the set reports
        // whether the node was present.
        boolean attached = node.isAttached();
        if (!attached) {
            LayoutChecks.layoutError("DepthSortedSet.remove called on an unattached node");
        }
        SortedNodeSet set = (SortedNodeSet) value;
        return set.remove(node);
    }

    /**
     * Removes every name/value pair whose name matches ignoring case. Both removals use index i
     * because the value shifts into it, and i steps back 2 so the following += 2 checks the pair
     * that moved into that slot.
     */
    public void removeHeader(String name) {
        ArrayList list = (ArrayList) value;

        int i = 0;
        while (true) {
            boolean finished = i >= list.size();
            if (finished) {
                return;
            }

            Object entry = list.get(i);
            String header = (String) entry;
            boolean match = name.equalsIgnoreCase(header);
            if (match) {
                list.remove(i);
                list.remove(i);
                i -= 2;
            }

            i += 2;
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 13:
                // Kind 13 prints like the empty map, "{}", while kind 18 shows the node set.
                return Collections.EMPTY_MAP.toString();

            case 18: {
                    SortedNodeSet set = (SortedNodeSet) value;
                    return set.toString();
                }

            default:
                return super.toString();
        }
    }

    /**
     * Resumes every pending continuation with Unit in slot order and then empties the vector. With
     * zero slots the start <= end guard skips the loop and only clear runs.
     */
    public void clearRequests() {
        ArrayVector slots = (ArrayVector) value;
        IntSpan range = Ranges.until(0, slots.size);
        int start = range.first;
        int end = range.last;
        if (start <= end) {
            int idx = start;
            while (true) {
                int current = idx;
                Unit unit = Unit.INSTANCE;
                PendingRequest slot = (PendingRequest) slots.content[current];
                slot.continuation.resume(unit);

                boolean finished = current == end;
                if (finished) {
                    break;
                }
                idx = current + 1;
            }
        }
        slots.clear();
    }

    public void rotate(float degrees, long pivot) {
        // Translating to the pivot, rotating and translating back turns the canvas about the pivot
        // instead of the origin; the pivot packs x bits high and y bits low.
        MatchResult composed = (MatchResult) value;
        DrawCanvas canvas = composed.canvas();
        float px = Float.intBitsToFloat((int) (pivot >> 32));
        float py = Float.intBitsToFloat((int) (pivot & 0xffffffffL));
        canvas.translate(px, py);
        canvas.rotate(degrees);
        canvas.translate(-px, -py);
    }

    /**
     * The same pivot sequence keeps the pivot fixed while the canvas is scaled by scaleX and scaleY.
     */
    public void scale(float scaleX, float scaleY, long pivot) {
        MatchResult composed = (MatchResult) value;
        DrawCanvas canvas = composed.canvas();
        float px = Float.intBitsToFloat((int) (pivot >> 32));
        float py = Float.intBitsToFloat((int) (pivot & 0xffffffffL));
        canvas.translate(px, py);
        canvas.scale(scaleX, scaleY);
        canvas.translate(-px, -py);
    }

    public void translate(float dx, float dy) {
        MatchResult composed = (MatchResult) value;
        DrawCanvas canvas = composed.canvas();
        canvas.translate(dx, dy);
    }

    /**
     * Retries a compare-and-set until it wins against concurrent writers. A FailureResult or the
     * NegativeOne marker is always replaced; a ValueResult is replaced only by a strictly newer
     * timestamp, so equal timestamps keep the old one; a TransientResult is kept; any other type
     * calls noWhenBranchMatched and stops without writing.
     */
    public void updateValue(NumberBase next) {
        next.getClass();
        EventFlow flow = (EventFlow) value;
        Object safePrevious;
        Object safeAccepted;
        do {
            Object current = flow.getValue();
            NumberBase previous = (NumberBase) current;
            Object accepted = previous;

            boolean fresh = previous instanceof FailureResult;
            if (fresh) {
                accepted = next;
            } else {
                boolean uninitialized = CoroutineBuilders.areEqual(previous, NegativeOne.INSTANCE);
                if (uninitialized) {
                    accepted = next;
                } else {
                    boolean permanent = previous instanceof ValueResult;
                    if (permanent) {
                        long candidate = next.timestamp;
                        long existing = previous.timestamp;
                        boolean newerDate = candidate > existing;
                        if (newerDate) {
                            accepted = next;
                        } else {
                            accepted = previous;
                        }
                    } else {
                        boolean ephemeral = previous instanceof TransientResult;
                        if (!ephemeral) {
                            BranchChecks.noWhenBranchMatched();
                            return;
                        }
                    }
                }
            }

            // Nulls are swapped for the flow's null marker so compareAndSet compares the stored
            // form of the values.
            MessageHolder undefined = FlowSymbols.NULL_MARKER;
            safePrevious = current;
            if (current == null) {
                safePrevious = undefined;
            }
            safeAccepted = accepted;
            if (accepted == null) {
                safeAccepted = undefined;
            }
        } while (!flow.compareAndSet(safePrevious, safeAccepted));
    }

    /**
     * value must be the CodedSink from the kind 8 constructor; the field number and bytes go
     * straight to it.
     */
    public void writeMessage(int fieldNumber, ByteSeq message) {
        ((CodedSink) value).writeBytes(fieldNumber, message);
    }
}

/*
 * Chooses the first connection spec, from nextSpecIndex onward, that is compatible with the SSL
 * socket and moves the index just past it. It also records in hasLaterCompatibleSpec whether
 * another compatible spec remains after that one. It then narrows the socket's enabled cipher
 * suites and protocols to the spec's lists, adds TLS_FALLBACK_SCSV on fallback attempts when the
 * socket supports it, and applies the result to the socket. Calls on the same selector walk
 * forward through the list, and the fields carry that progress between calls.
 */
package unnamed;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class ConnectionSpecSelector {
    /**
     * Index of the first spec the next call tests. For example, with specs [A, B, C] and B chosen
     * at index 1, it becomes 2.
     */
    public int nextSpecIndex;
    public boolean hasLaterCompatibleSpec;
    /**
     * Read when building the cipher list and the error message; this class never sets it.
     */
    public boolean isFallback;
    public final List connectionSpecs;

    public ConnectionSpecSelector(List connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    public final SocketSpec selectConnectionSpec(SSLSocket socket) throws UnknownServiceException {
        SocketSpec tlsSpec = null;
        for (int i = nextSpecIndex, n = connectionSpecs.size(); i < n; ++i) {
            SocketSpec candidate = (SocketSpec) connectionSpecs.get(i);
            if (candidate.isCompatible(socket)) {
                tlsSpec = candidate;
                nextSpecIndex = i + 1;
                break;
            }
        }

        // Reached when no spec from nextSpecIndex to the end fits. The message carries the
        // fallback flag, the spec list and the socket's enabled protocols.
        if (tlsSpec == null) {
            boolean fallback = isFallback;
            String modes = String.valueOf(connectionSpecs);
            String[] enabledProtocols = socket.getEnabledProtocols();
            String supportedProtocols = Arrays.toString(enabledProtocols);
            throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + fallback + ", modes=" + modes + ", supported protocols=" + supportedProtocols);
        } else {
            boolean laterCompatible = false;
            // This scan starts at the already advanced index and only tests for another compatible
            // spec; it leaves nextSpecIndex unchanged.
            for (int i = nextSpecIndex, n = connectionSpecs.size(); i < n; ++i) {
                if (((SocketSpec) connectionSpecs.get(i)).isCompatible(socket)) {
                    laterCompatible = true;
                    break;
                }
            }

            hasLaterCompatibleSpec = laterCompatible;
            String[] specTlsVersions = tlsSpec.tlsVersions;
            String[] specCipherSuites = tlsSpec.cipherSuites;
            String[] cipherSuitesIntersection;
            // A null cipher list in the spec places no limit, so the socket's enabled suites are
            // kept as they are.
            if (specCipherSuites != null) {
                cipherSuitesIntersection = Durations.intersect(socket.getEnabledCipherSuites(), specCipherSuites, CipherSuites.ORDER_BY_NAME);
            } else {
                cipherSuitesIntersection = socket.getEnabledCipherSuites();
            }
            String[] tlsVersionsIntersection;
            if (specTlsVersions != null) {
                tlsVersionsIntersection = Durations.intersect(socket.getEnabledProtocols(), specTlsVersions, Orderings.NATURAL);
            } else {
                tlsVersionsIntersection = socket.getEnabledProtocols();
            }

            String[] supportedCipherSuites = socket.getSupportedCipherSuites();
            NameComparator comparator = CipherSuites.ORDER_BY_NAME;
            byte[] emptyBytes = Durations.EMPTY_BYTES;
            int fallbackIndex = -1;
            // Searches the supported suites, not just the enabled ones, so the SCSV can be added
            // even when it is not enabled; the index stays -1 if it is absent.
            for (int i = 0; i < supportedCipherSuites.length; ++i) {
                if (comparator.compare(supportedCipherSuites[i], "TLS_FALLBACK_SCSV") == 0) {
                    fallbackIndex = i;
                    break;
                }
            }

            // A fallback attempt advertises TLS_FALLBACK_SCSV when the socket supports it
            if (isFallback && fallbackIndex != -1) {
                String fallbackScsv = supportedCipherSuites[fallbackIndex];
                // The array grows by one and the SCSV goes last. For example, 3 suites become 4,
                // with the SCSV at index 3.
                cipherSuitesIntersection = Arrays.copyOf(cipherSuitesIntersection, cipherSuitesIntersection.length + 1);
                cipherSuitesIntersection[cipherSuitesIntersection.length - 1] = fallbackScsv;
            }

            // The builder starts from the chosen spec and then replaces both lists with the
            // narrowed ones.
            SpecBuilder builder = new SpecBuilder(0);
            builder.isTls = tlsSpec.isTls;
            builder.cipherSuites = tlsSpec.cipherSuites;
            builder.tlsVersions = tlsSpec.tlsVersions;
            builder.supportsTlsExtensions = tlsSpec.supportsTlsExtensions;
            builder.setCipherSuites(Arrays.copyOf(cipherSuitesIntersection, cipherSuitesIntersection.length));
            builder.setTlsVersions(Arrays.copyOf(tlsVersionsIntersection, tlsVersionsIntersection.length));
            SocketSpec specToApply = builder.build();
            // A list is applied only when the built spec has one; otherwise the socket keeps its
            // current setting.
            if (specToApply.tlsVersionList() != null) {
                socket.setEnabledProtocols(specToApply.tlsVersions);
            }

            if (specToApply.cipherSuiteList() != null) {
                socket.setEnabledCipherSuites(specToApply.cipherSuites);
            }

            // Returns the chosen spec as it is, not the narrowed specToApply that was applied to
            // the socket.
            return tlsSpec;
        }
    }
}

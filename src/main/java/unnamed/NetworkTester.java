/*
 * Tests internet reachability and measures HTTPS latency, download throughput and ICMP ping,
 * through either a VPN network or a local HTTP proxy chosen by TunnelType. buildClient sets up the
 * route, and isReachable and measure send probeLatency requests to TEST_URLS through it, releasing
 * the client's dispatcher in finally. measure runs six probes and takes their median. It can also
 * download 10,000,000 bytes, rated by calculateMbps, and for AMNEZIAWG it adds a system ping read
 * by parsePingOutput. Most failures come back as null values or reason strings, while thread
 * interruption surfaces as InterruptedException.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public abstract class NetworkTester {
    /**
     * Order matters: isReachable tries these in order and stops at the first success, while
     * measure cycles through them by index modulo the size. probeLatency tells them apart by
     * whether the URL ends in generate_204.
     */
    public static final List TEST_URLS = CoroutineBuilders.listOf(new String[]{"https://www.cloudflare.com/cdn-cgi/trace", "https://connectivitycheck.gstatic.com/generate_204"});
    /**
     * Zero core threads, at most two, with idle threads dropped after 15 seconds; the
     * SynchronousQueue holds no tasks, so a submission made while two tasks are running is
     * rejected by the default handler.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0, 2, 15L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new PingThreadFactory());
    public static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * Returns null when the tunnel's route can't be set up: there is no ConnectivityManager, no
     * network with VPN transport, or the network's socket factory is an SSLSocketFactory. Retries
     * and redirects are off, so each probe is one request judged by its own status, and a 3xx
     * fails the probe.
     */
    public static HttpClient buildClient(Context context, TunnelType tunnelType, long timeoutSeconds) {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        builder.connectTimeout(3L);
        builder.readTimeout(3L, TimeUnit.SECONDS);
        // Caps the whole call, connect and body included, at timeoutSeconds: 3 from isReachable, 4
        // from measure.
        builder.callTimeout = Durations.of(timeoutSeconds, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure = false;
        builder.followRedirects = false;
        builder.followSslRedirects = false;
        if (tunnelType == TunnelType.AMNEZIAWG) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
            if (cm == null) {
                return null;
            }
            // look for the VPN network
            Network[] allNetworks = cm.getAllNetworks();
            int length = allNetworks.length;
            Network network = null;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Network network2 = allNetworks[i];
                NetworkCapabilities caps = cm.getNetworkCapabilities(network2);
                if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    i++;
                } else {
                    // The first network reporting TRANSPORT_VPN is used, and any later ones are
                    // ignored.
                    network = network2;
                    break;
                }
            }
            if (network == null) {
                return null;
            }
            // Sockets come from the VPN network's factory so requests travel over that network,
            // and DNS is set to a CoroutineContextRef built from the same network, with no proxy.
            SocketFactory socketFactory = network.getSocketFactory();
            if (socketFactory instanceof SSLSocketFactory) {
                CoroutineErrors.d("socketFactory instanceof SSLSocketFactory");
                return null;
            }
            // Each setting below follows the same rule: builder.cache is cleared whenever the new
            // value differs from the one the builder already holds.
            if (!socketFactory.equals(builder.socketFactory)) {
                builder.cache = null;
            }
            builder.socketFactory = socketFactory;
            CoroutineContextRef dns = new CoroutineContextRef(network, 19);
            if (dns != builder.dns) {
                builder.cache = null;
            }
            builder.dns = dns;
            Proxy proxy = Proxy.NO_PROXY;
            if (!DelayKt.sameProxy(proxy, builder.proxy)) {
                builder.cache = null;
            }
            builder.proxy = proxy;
        } else {
            // traffic goes through the local HTTP proxy
            InetSocketAddress addr = new InetSocketAddress("127.0.0.1", 20877);
            // No network lookup happens in this branch, so it never returns null.
            Proxy proxy2 = new Proxy(Proxy.Type.HTTP, addr);
            if (!DelayKt.sameProxy(proxy2, builder.proxy)) {
                builder.cache = null;
            }
            builder.proxy = proxy2;
            DnsConfig dnsConfig = new DnsConfig(2);
            if (dnsConfig != builder.dnsConfig) {
                builder.cache = null;
            }
            builder.dnsConfig = dnsConfig;
        }
        return new HttpClient(builder);
    }

    /**
     * One success is enough: the first URL that yields a latency ends the loop. Returns false when
     * no client could be built or every URL failed.
     */
    public static boolean isReachable(Context context, TunnelType tunnelType) {
        HttpClient client = buildClient(context, tunnelType, 3L);
        if (client == null) {
            return false;
        }
        boolean reachable = false;
        try {
            List urls = TEST_URLS;
            if (!urls.isEmpty()) {
                Iterator iterator2 = urls.iterator();
                while (iterator2.hasNext()) {
                    Long probeLatency = probeLatency(client, (String) iterator2.next());
                    if (probeLatency != null) {
                        reachable = true;
                        break;
                    }
                }
            }
        } finally {
            // Runs even when a probe throws, so the dispatcher is released on every path once the
            // client exists.
            client.dispatcher.release();
        }
        return reachable;
    }

    /**
     * Reason strings: vpn_unavailable when no client could be built, https_unreachable when all
     * six probes fail (this replaces any download reason), and download_timeout or
     * download_incomplete when the download gives no rate. Any Throwable, InterruptedException
     * included, is rethrown unchanged through rethrow.
     */
    public static MeasureResult measure(Context context, TunnelType tunnelType, boolean runDownload) {
        try {
            HttpClient client = buildClient(context, tunnelType, 4L);
            if (client == null) {
                return new MeasureResult("vpn_unavailable", 0, 0);
            }
            Dispatcher dispatcher = client.dispatcher;
            try {
                ArrayList pings = new ArrayList();
                int i = 0;
                while (true) {
                    if (i >= 6) {
                        break;
                    }
                    // Checked before each probe, so a cancelled measurement stops within one
                    // probe's time.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    List urls = TEST_URLS;
                    // With two URLs, i = 0..5 gives indices 0,1,0,1,0,1, so each endpoint gets
                    // three probes.
                    String url = (String) urls.get(i % urls.size());
                    Long ping = probeLatency(client, url);
                    if (ping != null) {
                        pings.add(ping);
                    }
                    i++;
                }
                String downloadSkippedReason = null;
                PingResult ping = null;
                Double mbps = null;
                long bytes = 0;
                if (tunnelType == TunnelType.AMNEZIAWG) {
                    // Runs whatever the probe results were; null when the ping can't run or its
                    // output doesn't parse.
                    ping = pingOverVpn(context);
                }
                // The download runs only when asked for and when at least one probe succeeded.
                if (runDownload && !pings.isEmpty()) {
                    // The download client comes from the probe client via newBuilder, with its
                    // read and call timeouts raised to 15 seconds.
                    OkHttpClientBuilder builder2 = client.newBuilder();
                    builder2.readTimeout(15L, TimeUnit.SECONDS);
                    builder2.callTimeout = Durations.of(15L, TimeUnit.SECONDS);
                    HttpClient downloadClient = new HttpClient(builder2);
                    // Timing starts before the request is sent, so connection setup and headers
                    // count against the rate.
                    long tStart = System.nanoTime();
                    try {
                        Request requestBuilder = new Request(3);
                        requestBuilder.url("https://speed.cloudflare.com/__down?bytes=10000000");
                        requestBuilder.header("Cache-Control", "no-cache");
                        requestBuilder.header("Accept-Encoding", "identity");
                        HttpRequest request = requestBuilder.build();
                        HttpResponse resp = new RealCall(downloadClient, request).execute();
                        try {
                            if (resp.code != 200) {
                                throw new IOException("http");
                            }
                            ErrorBody body = resp.body;
                            if (body == null) {
                                throw new IOException("body");
                            }
                            InputStream stream = body.source().inputStream();
                            byte[] buffer = new byte[32768];
                            // bytes is the outer variable, so a timeout mid-read leaves the count
                            // reached so far for the InterruptedIOException handler.
                            bytes = 0L;
                            while (true) {
                                if (bytes >= 10000000L) {
                                    break;
                                }
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new InterruptedException();
                                }
                                // Reads at most 32768 bytes and never past the 10,000,000 target;
                                // for example, at 9,990,000 bytes the next read asks for 10,000.
                                int readCount = stream.read(buffer, 0, (int) Math.min(32768L, 10000000L - bytes));
                                if (readCount < 0) {
                                    break;
                                }
                                bytes += readCount;
                            }
                            // A stream that ends early is an IOException, not an
                            // InterruptedIOException, so it falls through to the generic catch as
                            // download_incomplete.
                            if (bytes != 10000000L) {
                                throw new IOException("incomplete");
                            }
                        } catch (Throwable t) {
                            // Closes the response with t kept as the primary exception, then
                            // passes t on to the outer handlers.
                            Closeables.closeFinally(resp, t);
                            throw t;
                        }
                        resp.close();
                        mbps = calculateMbps(bytes, (System.nanoTime() - tStart) / 1E09, true, false);
                    } catch (InterruptedIOException e) {
                        // timed out: rate the partial download if it ran long enough
                        if (Thread.currentThread().isInterrupted()) {
                            // A pending interrupt takes precedence over the timeout and aborts the
                            // whole measurement.
                            throw new InterruptedException();
                        }
                        double seconds = (System.nanoTime() - tStart) / 1E09;
                        // A partial rate counts only after at least 14.5 seconds. For example,
                        // 3,000,000 bytes in 15 s gives 24,000,000 bits / 15 / 1e6 = 1.6 Mbps,
                        // while a timeout at 5 s yields null and download_timeout.
                        mbps = calculateMbps(bytes, seconds, false, seconds >= 14.5);
                        if (mbps == null) {
                            downloadSkippedReason = "download_timeout";
                        }
                    } catch (InterruptedException e) {
                        throw e;
                    } catch (Exception e) {
                        // Covers a non-200 status, a missing body, a short stream and any other
                        // non-interrupt failure.
                        downloadSkippedReason = "download_incomplete";
                        mbps = null;
                    }
                }
                // Successful probes are reported against the fixed total of 6, and the median is
                // null when none succeeded.
                return new MeasureResult(pings.size(), 6, median(pings), mbps, bytes, pings.isEmpty() ? "https_unreachable" : downloadSkippedReason, ping);
            } finally {
                dispatcher.release();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Takes the middle of CollectionUtils.sorted's result, averaging the two middle values with
     * integer division when the size is even. For example, [40, 10, 30] gives 30, and [10, 20, 31,
     * 40] gives (20 + 31) / 2 = 25. Empty input gives null.
     */
    public static Long median(ArrayList pings) {
        if (pings.isEmpty()) {
            return null;
        }
        List sorted = CollectionUtils.sorted(pings);
        int middle = sorted.size() / 2;
        if (sorted.size() % 2 == 1) {
            return (Long) sorted.get(middle);
        }
        long first = ((Number) sorted.get(middle - 1)).longValue();
        return (((Number) sorted.get(middle)).longValue() + first) / 2L;
    }

    /**
     * Returns null unless a transmitted/received summary is found with at least 1 sent and
     * received between 0 and sent; the average round trip is optional. For example, "5 packets
     * transmitted, 4 received" plus "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" gives sent 5,
     * received 4, avg 12.3.
     */
    public static PingResult parsePingOutput(String output) {
        // The optional " packets" group accepts both "4 received" and "4 packets received".
        Pattern compile = Pattern.compile("(\\d+) packets transmitted, (\\d+)(?: packets)? received");
        Matcher matcher = compile.matcher(output);
        MatchResult m = RegexUtils.match(matcher, 0, output);
        if (m == null) {
            return null;
        }
        Integer sent = StringUtils2.toIntOrNull((String) m.getGroups().get(1));
        if (sent == null) {
            return null;
        }
        Integer received = StringUtils2.toIntOrNull((String) m.getGroups().get(2));
        if (received == null) {
            return null;
        }
        int sent2 = sent.intValue();
        int received2 = received.intValue();
        if (sent2 < 1 || received2 < 0 || received2 > sent2) {
            return null;
        }
        Double avg = null;
        // Accepts either an rtt or a round-trip prefix and captures the second slash-separated
        // number, which is the average.
        Pattern avgCompile = Pattern.compile("(?:rtt|round-trip)[^=]*=\\s*[\\d.]+/([\\d.]+)/");
        Matcher avgMatcher = avgCompile.matcher(output);
        MatchResult avgMatch = RegexUtils.match(avgMatcher, 0, output);
        if (avgMatch != null) {
            String it = (String) avgMatch.getGroups().get(1);
            if (it != null) {
                try {
                    // The parse runs only when NumberUtils.isNumeric accepts the text, and a
                    // NumberFormatException still leaves avg null.
                    if (NumberUtils.isNumeric(it)) {
                        avg = Double.parseDouble(it);
                    }
                } catch (NumberFormatException e) {
                    avg = null;
                }
            }
        }
        return new PingResult(sent2, received2, avg);
    }

    /**
     * Pings through the interface of the first VPN network using the system ping binary. Returns
     * null when there is no VPN network, link properties or interface name, when ping outlives the
     * wait, or when its output doesn't parse.
     */
    public static PingResult pingOverVpn(Context context) {
        Network network;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            return null;
        }
        // look for the VPN network
        Network[] allNetworks = cm.getAllNetworks();
        int length = allNetworks.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                network = null;
                break;
            }
            Network network2 = allNetworks[i];
            NetworkCapabilities caps = cm.getNetworkCapabilities(network2);
            if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                i++;
            } else {
                network = network2;
                break;
            }
        }
        if (network == null) {
            return null;
        }
        LinkProperties linkProperties = cm.getLinkProperties(network);
        if (linkProperties == null) {
            return null;
        }
        String interface_ = linkProperties.getInterfaceName();
        if (interface_ == null) {
            return null;
        }
        try {
            // Sends five echoes with a 2 s wait per reply and a 12 s overall deadline. Stderr is
            // merged into stdout, so error text is parsed as well and simply fails to match.
            Process process = new ProcessBuilder(new String[]{"/system/bin/ping", "-n", "-I", interface_, "-c", "5", "-W", "2", "-w", "12", "1.1.1.1"}).redirectErrorStream(true).start();
            PingResult result;
            try {
                // The 15 s wait is longer than ping's own 12 s deadline, leaving it room to exit
                // normally; the output is read only after the process has exited.
                if (process.waitFor(15L, TimeUnit.SECONDS)) {
                    InputStream inputStream = process.getInputStream();
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
                    String output = StreamUtils2.readText(new BufferedReader(inputStreamReader, 8192));
                    result = parsePingOutput(output);
                } else {
                    result = null;
                }
            } finally {
                // Runs on every path, so a ping that outlived the wait is killed.
                process.destroy();
            }
            return result;
        } catch (Exception e) {
            // An interrupted wait keeps the thread's interrupt flag, so measure sees the
            // cancellation.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /**
     * Returns the latency in milliseconds, timed from before the request is built until the
     * response has been judged, so for the trace endpoint it includes reading the body. A send
     * failure, a wrong status, a missing ip= line or a close error gives null.
     */
    public static Long probeLatency(HttpClient client, String url) {
        long t = System.nanoTime();
        HttpResponse response;
        try {
            Request requestBuilder = new Request(3);
            requestBuilder.url(url);
            requestBuilder.header("Cache-Control", "no-cache");
            HttpRequest request = requestBuilder.build();
            response = new RealCall(client, request).execute();
        } catch (Exception e) {
            return null;
        }
        Long latencyMs;
        try {
            // URLs ending in generate_204 must answer exactly 204; any other URL must answer 200
            // with a line starting with ip=.
            boolean noContentEndpoint = StringUtils2.endsWith(url, "generate_204", false);
            boolean ok = false;
            if (noContentEndpoint) {
                ok = response.code == 204;
            } else if (response.code == 200) {
                // the trace endpoint answers with lines such as "ip=..."
                String body = response.requireBody().string();
                LineIterator lines = new LineIterator(body);
                while (true) {
                    if (!lines.hasNext()) {
                        break;
                    }
                    String line = (String) lines.next();
                    if (StringUtils2.startsWith(line, "ip=", false)) {
                        ok = true;
                        break;
                    }
                }
            }
            // Nanoseconds are truncated to whole milliseconds; for example, 123,900,000 ns gives
            // 123.
            latencyMs = ok ? Long.valueOf((System.nanoTime() - t) / 1000000L) : null;
        } catch (Throwable e) {
            try {
                // Closes the response with e attached, then rethrows so the catch below turns any
                // Exception into null.
                Closeables.closeFinally(response, e);
                throw e;
            } catch (Exception closeError) {
                return null;
            }
        }
        try {
            // The success path still closes the response, and a failure to close discards the
            // latency.
            response.close();
            return latencyMs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Megabits per second = bytes × 8 / seconds / 1e6; for example, 10,000,000 bytes in 4 s gives
     * 20.0. Returns null for a non-positive or non-finite dt, for bytes outside 1..10,000,000, and
     * for an incomplete download unless it timed out after at least 14.5 s with at least 65,536
     * bytes.
     */
    public static Double calculateMbps(long bytes, double dt, boolean complete, boolean downloadTimedOut) {
        // Math.abs(dt) <= MAX_VALUE is false for NaN and for infinity, so only finite times pass.
        if (Math.abs(dt) <= Double.MAX_VALUE && !(dt <= 0.0d) && bytes > 0L && bytes <= 10000000L
                && (complete || downloadTimedOut && dt >= 14.5d && bytes >= 65536L)) {
            return bytes * 8.0d / dt / 1E06;
        }
        return null;
    }

    /**
     * Throws any Throwable unchanged, checked ones included: the cast to T is erased at runtime,
     * so the compiler sees no checked exception. The RuntimeException return type only lets
     * callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Stand-in for the NK platform and pay servers (plaintext gRPC on the hosts and ports that
 * src/main/assets/config.properties names): not the real services. proto.PlatformLogin/Login
 * accepts only a uuid and token the HY backend stand-in issued, and opens an NK session;
 * proto.Pay/BuildOrder makes a signed order for a uuid with a session.
 */
package standin;

import com.miririx.nano.PayGrpc;
import com.miririx.nano.PayProto;
import com.miririx.nano.PlatformLoginGrpc;
import com.miririx.nano.PlatformProto;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class NKServers {

    /** JVM-wide: stops the servers an earlier (Robolectric sandbox) class loader started on the fixed ports. */
    private static final String STOP = "standin.NKServers.stop";
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(100000);
    private static boolean started;

    private NKServers() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Object previous = System.getProperties().get(STOP);
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
            config.load(in);
        }
        final Server login = serve(config.getProperty("PlatformHost"), config.getProperty("PlatformPort"),
                new PlatformLoginGrpc.AbstractPlatformLogin() {
                    @Override
                    public void login(PlatformProto.LoginRequest request, StreamObserver<PlatformProto.LoginReply> out) {
                        PlatformProto.LoginReply reply = new PlatformProto.LoginReply();
                        if (HYBackend.issued(request.uUID, request.token)) {
                            reply.result = true;
                            reply.uUID = request.uUID;
                            reply.token = UUID.randomUUID().toString();
                            reply.extra = "{\"UserID\":\"" + sessions.computeIfAbsent(request.uUID,
                                    uuid -> String.valueOf(ids.incrementAndGet())) + "\"}";
                        }
                        out.onNext(reply);
                        out.onCompleted();
                    }
                }.bindService());
        final Server pay = serve(config.getProperty("PayHost"), config.getProperty("PayPort"),
                new PayGrpc.AbstractPay() {
                    @Override
                    public void buildOrder(PayProto.Order order, StreamObserver<PayProto.OrderReply> out) {
                        if (!sessions.containsKey(order.uUID)) {
                            out.onError(Status.UNAUTHENTICATED.withDescription("no session").asRuntimeException());
                            return;
                        }
                        PayProto.OrderReply reply = new PayProto.OrderReply();
                        reply.orderID = "NK" + ids.incrementAndGet();
                        reply.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                        reply.random = UUID.randomUUID().toString();
                        reply.preOrderID = "pre" + reply.orderID;
                        reply.sign = sha256(reply.orderID + reply.timestamp + reply.random + order.uUID + order.amount);
                        out.onNext(reply);
                        out.onCompleted();
                    }
                }.bindService());
        System.getProperties().put(STOP, (Runnable) () -> {
            login.shutdownNow();
            pay.shutdownNow();
            try {
                login.awaitTermination(5, TimeUnit.SECONDS);
                pay.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        started = true;
    }

    private static Server serve(String host, String port, io.grpc.ServerServiceDefinition service) throws Exception {
        return NettyServerBuilder.forAddress(new InetSocketAddress(host, Integer.parseInt(port)))
                .addService(service).build().start();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

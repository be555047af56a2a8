/*
 * Wires the single unary gRPC method proto.Pay/BuildOrder between client and server, using the
 * protobuf-nano messages in PayProto. METHOD_BUILD_ORDER holds the full method path and two
 * marshallers, and the NanoFactory id in each marshaller picks which message class receives the
 * parsed bytes. Clients use one of three stub styles: callback, blocking or future. All three send
 * through that same descriptor with the stub's current CallOptions. Servers implement Pay or
 * extend AbstractPay and register through bindService, where MethodHandlers routes each incoming
 * request by method id back to buildOrder.
 */
package com.miririx.nano;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.nano.MessageNano;

import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.protobuf.nano.MessageNanoFactory;
import io.grpc.protobuf.nano.NanoUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

public class PayGrpc {

  private PayGrpc() {}

  /**
   * Method id switched on in MethodHandlers.invoke. It only has to be unique among this service's
   * methods, so sharing the value 0 with the factory id below causes no clash.
   */
  private static final int METHODID_BUILD_ORDER = 0;
  /**
   * Factory ids for NanoFactory: 0 builds an Order and 1 builds an OrderReply. The two must
   * differ, because newInstance chooses the class by this value alone.
   */
  private static final int ARG_IN_METHOD_BUILD_ORDER = 0;
  private static final int ARG_OUT_METHOD_BUILD_ORDER = 1;

  /**
   * The descriptor below spells out the same service name when it builds the path
   * proto.Pay/BuildOrder. Changing one without the other leaves bindService registering a method
   * under a service it does not name.
   */
  public static final String SERVICE_NAME = "proto.Pay";

  // Static method descriptors that strictly reflect the proto.
  public static final MethodDescriptor<PayProto.Order,
	  PayProto.OrderReply> METHOD_BUILD_ORDER =
	  MethodDescriptor.create(
		  MethodDescriptor.MethodType.UNARY,
		  MethodDescriptor.generateFullMethodName(
			  "proto.Pay", "BuildOrder"),
		  NanoUtils.marshaller(new NanoFactory<PayProto.Order>(ARG_IN_METHOD_BUILD_ORDER)),
		  NanoUtils.marshaller(new NanoFactory<PayProto.OrderReply>(ARG_OUT_METHOD_BUILD_ORDER)));

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PayStub newStub(Channel channel) {
	// Each factory wraps the channel with default CallOptions. Deadlines and other per-call
	// settings come from AbstractStub's with-methods, which create the new stub through build.
	return new PayStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static PayBlockingStub newBlockingStub(
	  Channel channel) {
	return new PayBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static PayFutureStub newFutureStub(
	  Channel channel) {
	return new PayFutureStub(channel);
  }

  public static interface Pay {

	/**
	 * <pre>
	 *生成预订单
	 * </pre>
	 */
	public void buildOrder(PayProto.Order request,
		StreamObserver<PayProto.OrderReply> responseObserver);
  }

  public static interface PayBlockingClient {

	/**
	 * <pre>
	 *生成预订单
	 * </pre>
	 */
	public PayProto.OrderReply buildOrder(PayProto.Order request);
  }

  public static interface PayFutureClient {

	/**
	 * <pre>
	 *生成预订单
	 * </pre>
	 */
	public ListenableFuture<PayProto.OrderReply> buildOrder(
		PayProto.Order request);
  }

  /**
   * Callback-style client: buildOrder returns at once, and the reply or the failing status arrives
   * later on the given observer.
   */
  public static class PayStub extends AbstractStub<PayStub>
	  implements Pay {
	private PayStub(Channel channel) {
	  super(channel);
	}

	private PayStub(Channel channel,
		CallOptions callOptions) {
	  super(channel, callOptions);
	}

	/**
	 * AbstractStub calls build whenever a with-method derives a stub carrying new options.
	 * Returning this class keeps the derived stub usable as a PayStub.
	 */
	@Override
	protected PayStub build(Channel channel,
		CallOptions callOptions) {
	  return new PayStub(channel, callOptions);
	}

	@Override
	public void buildOrder(PayProto.Order request,
		StreamObserver<PayProto.OrderReply> responseObserver) {
	  // A new ClientCall is made on each invocation from the current channel and options, so one
	  // stub can issue many concurrent calls.
	  ClientCalls.asyncUnaryCall(
		  getChannel().newCall(METHOD_BUILD_ORDER, getCallOptions()), request, responseObserver);
	}
  }

  public static class PayBlockingStub extends AbstractStub<PayBlockingStub>
	  implements PayBlockingClient {
	private PayBlockingStub(Channel channel) {
	  super(channel);
	}

	private PayBlockingStub(Channel channel,
		CallOptions callOptions) {
	  super(channel, callOptions);
	}

	@Override
	protected PayBlockingStub build(Channel channel,
		CallOptions callOptions) {
	  return new PayBlockingStub(channel, callOptions);
	}

	@Override
	public PayProto.OrderReply buildOrder(PayProto.Order request) {
	  // Blocks the calling thread until the single reply arrives. A failed call surfaces as a
	  // thrown StatusRuntimeException rather than as a return value.
	  return ClientCalls.blockingUnaryCall(
		  getChannel(), METHOD_BUILD_ORDER, getCallOptions(), request);
	}
  }

  public static class PayFutureStub extends AbstractStub<PayFutureStub>
	  implements PayFutureClient {
	private PayFutureStub(Channel channel) {
	  super(channel);
	}

	private PayFutureStub(Channel channel,
		CallOptions callOptions) {
	  super(channel, callOptions);
	}

	@Override
	protected PayFutureStub build(Channel channel,
		CallOptions callOptions) {
	  return new PayFutureStub(channel, callOptions);
	}

	@Override
	public ListenableFuture<PayProto.OrderReply> buildOrder(
		PayProto.Order request) {
	  // Returns immediately; the future completes with the reply or fails with the call's status.
	  return ClientCalls.futureUnaryCall(
		  getChannel().newCall(METHOD_BUILD_ORDER, getCallOptions()), request);
	}
  }

  /**
   * Server base class. Any method not overridden answers UNIMPLEMENTED, and bindService registers
   * this instance with the static definition builder.
   */
  public static abstract class AbstractPay implements Pay, BindableService {

	@Override
	public void buildOrder(PayProto.Order request,
		StreamObserver<PayProto.OrderReply> responseObserver) {
	  ServerCalls.asyncUnimplementedUnaryCall(METHOD_BUILD_ORDER, responseObserver);
	}

	@Override
	public ServerServiceDefinition bindService() {
	  return PayGrpc.bindService(this);
	}
  }

  public static ServerServiceDefinition bindService(
	  final Pay serviceImpl) {
	// Builds the server-side definition. The unary adapter hands each decoded Order to
	// MethodHandlers, which is tagged with METHODID_BUILD_ORDER so it dispatches to
	// serviceImpl.buildOrder.
	return ServerServiceDefinition.builder(SERVICE_NAME)
		.addMethod(
			METHOD_BUILD_ORDER,
			ServerCalls.asyncUnaryCall(
				new MethodHandlers<
					PayProto.Order,
					PayProto.OrderReply>(
					serviceImpl, METHODID_BUILD_ORDER)))
		.build();
  }

  /**
   * One handler class covers every call kind. Only the unary invoke has a case; the
   * stream-returning invoke has none and fails for any id.
   */
  private static class MethodHandlers<Req, Resp> implements
	  ServerCalls.UnaryMethod<Req, Resp>,
	  ServerCalls.ServerStreamingMethod<Req, Resp>,
	  ServerCalls.ClientStreamingMethod<Req, Resp>,
	  ServerCalls.BidiStreamingMethod<Req, Resp> {
	private final Pay serviceImpl;
	private final int methodId;

	public MethodHandlers(Pay serviceImpl, int methodId) {
	  this.serviceImpl = serviceImpl;
	  this.methodId = methodId;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void invoke(Req request, StreamObserver<Resp> responseObserver) {
	  switch (methodId) {
		case METHODID_BUILD_ORDER:
		  serviceImpl.buildOrder((PayProto.Order) request,
			  (StreamObserver<PayProto.OrderReply>) responseObserver);
		  break;
		default:
		  // Reached only for an id with no case. bindService here never passes one.
		  throw new AssertionError();
	  }
	}

	@Override
	@SuppressWarnings("unchecked")
	public StreamObserver<Req> invoke(StreamObserver<Resp> responseObserver) {
	  switch (methodId) {
		default:
		  throw new AssertionError();
	  }
	}
  }

  /**
   * Supplies empty messages for the marshallers to parse into. The unchecked cast in newInstance
   * holds only while id and type argument agree: id 1 must be paired with OrderReply, as in
   * METHOD_BUILD_ORDER.
   */
  @SuppressWarnings("unchecked")
  private static final class NanoFactory<T extends MessageNano>
	  implements MessageNanoFactory<T> {
	private final int id;

	NanoFactory(int id) {
	  this.id = id;
	}

	@Override
	public T newInstance() {
	  Object o;
	  switch (id) {
		case ARG_IN_METHOD_BUILD_ORDER:
		  o = new PayProto.Order();
		  break;
		case ARG_OUT_METHOD_BUILD_ORDER:
		  o = new PayProto.OrderReply();
		  break;
		default:
		  throw new AssertionError();
	  }
	  return (T) o;
	}
  }
}

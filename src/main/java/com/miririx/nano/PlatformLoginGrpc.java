/*
 * Wires the single unary gRPC method proto.PlatformLogin/Login, which takes a
 * PlatformProto.LoginRequest and answers with a PlatformProto.LoginReply, using protobuf-nano
 * marshalling. METHOD_LOGIN ties the method path to two NanoFactory instances whose ids choose the
 * request or reply class when bytes are parsed. Clients pick an async, blocking or future stub,
 * and all of them send through METHOD_LOGIN with the stub's current CallOptions. Servers implement
 * PlatformLogin or extend AbstractPlatformLogin, and bindService routes each request through
 * MethodHandlers to login by method id.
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

/**
 * <pre>
 *-第三方登录服务-----------------------------
 * </pre>
 */
public class PlatformLoginGrpc {

  private PlatformLoginGrpc() {}

  /**
   * Dispatch key read by MethodHandlers.invoke. It may share its value with the factory ids
   * because the two are never compared.
   */
  private static final int METHODID_LOGIN = 0;
  /**
   * NanoFactory ids: 0 yields a LoginRequest and 1 a LoginReply. They must differ, since
   * newInstance picks the class from this number alone.
   */
  private static final int ARG_IN_METHOD_LOGIN = 0;
  private static final int ARG_OUT_METHOD_LOGIN = 1;

  /**
   * Used by bindService as the service name. It must name the same service as the literal passed
   * to generateFullMethodName below, or the registered method path and the service disagree.
   */
  public static final String SERVICE_NAME = "proto.PlatformLogin";

  // Static method descriptors that strictly reflect the proto.
  public static final MethodDescriptor<PlatformProto.LoginRequest,
	  PlatformProto.LoginReply> METHOD_LOGIN =
	  MethodDescriptor.create(
		  MethodDescriptor.MethodType.UNARY,
		  MethodDescriptor.generateFullMethodName(
			  "proto.PlatformLogin", "Login"),
		  NanoUtils.marshaller(new NanoFactory<PlatformProto.LoginRequest>(ARG_IN_METHOD_LOGIN)),
		  NanoUtils.marshaller(new NanoFactory<PlatformProto.LoginReply>(ARG_OUT_METHOD_LOGIN)));

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PlatformLoginStub newStub(Channel channel) {
	// Stubs start with default CallOptions. A deadline or other option set later through
	// AbstractStub yields a new stub via build, and the original stays unchanged.
	return new PlatformLoginStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static PlatformLoginBlockingStub newBlockingStub(
	  Channel channel) {
	return new PlatformLoginBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static PlatformLoginFutureStub newFutureStub(
	  Channel channel) {
	return new PlatformLoginFutureStub(channel);
  }

  /**
   * <pre>
   *-第三方登录服务-----------------------------
   * </pre>
   */
  public static interface PlatformLogin {

	/**
	 * <pre>
	 * 第三方登录
	 * </pre>
	 */
	public void login(PlatformProto.LoginRequest request,
		StreamObserver<PlatformProto.LoginReply> responseObserver);
  }

  /**
   * <pre>
   *-第三方登录服务-----------------------------
   * </pre>
   */
  public static interface PlatformLoginBlockingClient {

	/**
	 * <pre>
	 * 第三方登录
	 * </pre>
	 */
	public PlatformProto.LoginReply login(PlatformProto.LoginRequest request);
  }

  /**
   * <pre>
   *-第三方登录服务-----------------------------
   * </pre>
   */
  public static interface PlatformLoginFutureClient {

	/**
	 * <pre>
	 * 第三方登录
	 * </pre>
	 */
	public ListenableFuture<PlatformProto.LoginReply> login(
		PlatformProto.LoginRequest request);
  }

  /**
   * <pre>
   *-第三方登录服务-----------------------------
   * </pre>
   */
  public static class PlatformLoginStub extends AbstractStub<PlatformLoginStub>
	  implements PlatformLogin {
	private PlatformLoginStub(Channel channel) {
	  super(channel);
	}

	private PlatformLoginStub(Channel channel,
		CallOptions callOptions) {
	  super(channel, callOptions);
	}

	/**
	 * Called by AbstractStub whenever options change, so it must return this same stub class
	 * carrying the given channel and options.
	 */
	@Override
	protected PlatformLoginStub build(Channel channel,
		CallOptions callOptions) {
	  return new PlatformLoginStub(channel, callOptions);
	}

	@Override
	public void login(PlatformProto.LoginRequest request,
		StreamObserver<PlatformProto.LoginReply> responseObserver) {
	  // A new call is opened per request. The reply or the error status is delivered to
	  // responseObserver on a gRPC thread, not on the caller's.
	  ClientCalls.asyncUnaryCall(
		  getChannel().newCall(METHOD_LOGIN, getCallOptions()), request, responseObserver);
	}
  }

  /**
   * <pre>
   *-第三方登录服务-----------------------------
   * </pre>
   */
  public static class PlatformLoginBlockingStub extends AbstractStub<PlatformLoginBlockingStub>
	  implements PlatformLoginBlockingClient {
	private PlatformLoginBlockingStub(Channel channel) {
	  super(channel);
	}

	private PlatformLoginBlockingStub(Channel channel,
		CallOptions callOptions) {
	  super(channel, callOptions);
	}

	@Override
	protected PlatformLoginBlockingStub build(Channel channel,
		CallOptions callOptions) {
	  return new PlatformLoginBlockingStub(channel, callOptions);
	}

	@Override
	public PlatformProto.LoginReply login(PlatformProto.LoginRequest request) {
	  // Waits on the calling thread for the one reply. A non-OK status is thrown as
	  // StatusRuntimeException.
	  return ClientCalls.blockingUnaryCall(
		  getChannel(), METHOD_LOGIN, getCallOptions(), request);
	}
  }

  /**
   * <pre>
   *-第三方登录服务-----------------------------
   * </pre>
   */
  public static class PlatformLoginFutureStub extends AbstractStub<PlatformLoginFutureStub>
	  implements PlatformLoginFutureClient {
	private PlatformLoginFutureStub(Channel channel) {
	  super(channel);
	}

	private PlatformLoginFutureStub(Channel channel,
		CallOptions callOptions) {
	  super(channel, callOptions);
	}

	@Override
	protected PlatformLoginFutureStub build(Channel channel,
		CallOptions callOptions) {
	  return new PlatformLoginFutureStub(channel, callOptions);
	}

	@Override
	public ListenableFuture<PlatformProto.LoginReply> login(
		PlatformProto.LoginRequest request) {
	  // Starts the call and returns at once; the future fails with the call's status if the server
	  // errors.
	  return ClientCalls.futureUnaryCall(
		  getChannel().newCall(METHOD_LOGIN, getCallOptions()), request);
	}
  }

  /**
   * <pre>
   *-第三方登录服务-----------------------------
   * </pre>
   */
  public static abstract class AbstractPlatformLogin implements PlatformLogin, BindableService {

	@Override
	public void login(PlatformProto.LoginRequest request,
		StreamObserver<PlatformProto.LoginReply> responseObserver) {
	  // Default for an implementation that does not override login: the client receives
	  // UNIMPLEMENTED.
	  ServerCalls.asyncUnimplementedUnaryCall(METHOD_LOGIN, responseObserver);
	}

	@Override
	public ServerServiceDefinition bindService() {
	  return PlatformLoginGrpc.bindService(this);
	}
  }

  /**
   * <pre>
   *-第三方登录服务-----------------------------
   * </pre>
   */
  public static ServerServiceDefinition bindService(
	  final PlatformLogin serviceImpl) {
	// Registers one unary method. Each decoded request reaches serviceImpl.login through a
	// MethodHandlers tagged METHODID_LOGIN.
	return ServerServiceDefinition.builder(SERVICE_NAME)
		.addMethod(
			METHOD_LOGIN,
			ServerCalls.asyncUnaryCall(
				new MethodHandlers<
					PlatformProto.LoginRequest,
					PlatformProto.LoginReply>(
					serviceImpl, METHODID_LOGIN)))
		.build();
  }

  /**
   * Shared adapter for all four call kinds. Only the unary path maps an id to a method; the
   * stream-returning invoke always throws.
   */
  private static class MethodHandlers<Req, Resp> implements
	  ServerCalls.UnaryMethod<Req, Resp>,
	  ServerCalls.ServerStreamingMethod<Req, Resp>,
	  ServerCalls.ClientStreamingMethod<Req, Resp>,
	  ServerCalls.BidiStreamingMethod<Req, Resp> {
	private final PlatformLogin serviceImpl;
	private final int methodId;

	public MethodHandlers(PlatformLogin serviceImpl, int methodId) {
	  this.serviceImpl = serviceImpl;
	  this.methodId = methodId;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void invoke(Req request, StreamObserver<Resp> responseObserver) {
	  switch (methodId) {
		case METHODID_LOGIN:
		  serviceImpl.login((PlatformProto.LoginRequest) request,
			  (StreamObserver<PlatformProto.LoginReply>) responseObserver);
		  break;
		default:
		  // Only an id without a case lands here, and bindService supplies METHODID_LOGIN only.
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
   * Creates empty messages for NanoUtils.marshaller to fill. The unchecked cast in newInstance is
   * correct only while each id is paired with its matching type argument, as METHOD_LOGIN does.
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
		case ARG_IN_METHOD_LOGIN:
		  o = new PlatformProto.LoginRequest();
		  break;
		case ARG_OUT_METHOD_LOGIN:
		  o = new PlatformProto.LoginReply();
		  break;
		default:
		  throw new AssertionError();
	  }
	  // The cast is unchecked here. A mismatched id would fail later, where the caller uses the
	  // object as T.
	  return (T) o;
	}
  }
}

/*
 * Defines the two protobuf-nano messages used by PayGrpc: Order as the request and OrderReply as
 * the response, both made only of string fields. clear resets every field to the empty string.
 * writeTo and computeSerializedSize skip empty fields, so on the wire an empty string and an
 * absent field look the same. mergeFrom reads tags until the input ends, stores known string
 * fields and skips unknown ones, and parseFrom wraps it for byte arrays and coded streams.
 * computeSerializedSize must count exactly the fields that writeTo emits, since the base class
 * uses that size to size the output.
 */
package com.miririx.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface PayProto {

  final class OrderReply extends MessageNano {

	/**
	 * Shared zero-length array, created once on first use through double-checked locking on the
	 * library's lazy-init lock. volatile makes the published reference visible to other threads
	 * without taking the lock.
	 */
	private static volatile OrderReply[] _emptyArray;

	public static OrderReply[] emptyArray() {
	  // Lazily initializes the empty array
	  if (_emptyArray == null) {
		synchronized (InternalNano.LAZY_INIT_LOCK) {
		  if (_emptyArray == null) {
			_emptyArray = new OrderReply[0];
		  }
		}
	  }
	  return _emptyArray;
	}

	/**
	 * Fields start as empty strings and must stay non-null: writeTo and computeSerializedSize call
	 * equals on each one, so a null field throws NullPointerException during serialization.
	 */
	public String orderID;

	public String timestamp;

	public String sign;

	public String preOrderID;

	public String random;

	public OrderReply() {
	  clear();
	}

	public OrderReply clear() {
	  orderID = "";
	  timestamp = "";
	  sign = "";
	  preOrderID = "";
	  random = "";
	  // -1 marks the cached serialized size as unknown, so the base class recomputes it on the
	  // next size request instead of reusing a stale value.
	  cachedSize = -1;
	  return this;
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output)
		throws IOException {
	  // Proto3-style defaults: an empty field is left out. A round trip therefore turns a missing
	  // field into "" rather than null.
	  if (!orderID.equals("")) {
		output.writeString(1, orderID);
	  }
	  if (!timestamp.equals("")) {
		output.writeString(2, timestamp);
	  }
	  if (!sign.equals("")) {
		output.writeString(3, sign);
	  }
	  if (!preOrderID.equals("")) {
		output.writeString(4, preOrderID);
	  }
	  if (!random.equals("")) {
		output.writeString(5, random);
	  }
	  super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
	  // Starts from the base size. For each non-empty field it adds one tag byte, a varint length
	  // prefix and the UTF-8 bytes; for example, orderID "abc" adds 1 + 1 + 3 = 5.
	  int size = super.computeSerializedSize();
	  if (!orderID.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(1, orderID);
	  }
	  if (!timestamp.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(2, timestamp);
	  }
	  if (!sign.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(3, sign);
	  }
	  if (!preOrderID.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(4, preOrderID);
	  }
	  if (!random.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(5, random);
	  }
	  return size;
	}

	@Override
	public OrderReply mergeFrom(CodedInputByteBufferNano input)
		throws IOException {
	  while (true) {
		// Each tag is field number << 3 | 2, where 2 is the length-delimited wire type: field 1
		// gives 10 and field 5 gives 42. readTag returns 0 at the end of input, which ends the
		// loop.
		int tag = input.readTag();
		switch (tag) {
		  case 0:
			return this;
		  default: {
			// Unknown tags are skipped so that messages with extra fields still parse.
			// parseUnknownField returns false on an end-group tag, which also ends this message.
			if (!WireFormatNano.parseUnknownField(input, tag)) {
			  return this;
			}
			break;
		  }
		  case 10: {
			// If the same field number appears again, the later value overwrites the earlier one,
			// so the last occurrence wins.
			orderID = input.readString();
			break;
		  }
		  case 18: {
			timestamp = input.readString();
			break;
		  }
		  case 26: {
			sign = input.readString();
			break;
		  }
		  case 34: {
			preOrderID = input.readString();
			break;
		  }
		  case 42: {
			random = input.readString();
			break;
		  }
		}
	  }
	}

	public static OrderReply parseFrom(byte[] data)
		throws InvalidProtocolBufferNanoException {
	  // Parses the whole array into a fresh instance. Malformed bytes raise
	  // InvalidProtocolBufferNanoException instead of returning a partly filled message.
	  return MessageNano.mergeFrom(new OrderReply(), data);
	}

	public static OrderReply parseFrom(CodedInputByteBufferNano input)
		throws IOException {
	  // Reads until the stream ends or an end-group tag appears, so a caller sharing the stream
	  // with other data must limit it first.
	  return new OrderReply().mergeFrom(input);
	}
  }

  /**
   * Request message: the same string-only layout as OrderReply, with field numbers 1 to 16 in
   * declaration order.
   */
  final class Order extends MessageNano {

	private static volatile Order[] _emptyArray;

	public static Order[] emptyArray() {
	  // Lazily initializes the empty array
	  if (_emptyArray == null) {
		synchronized (InternalNano.LAZY_INIT_LOCK) {
		  if (_emptyArray == null) {
			_emptyArray = new Order[0];
		  }
		}
	  }
	  return _emptyArray;
	}

	/**
	 * As in OrderReply, every field must stay non-null between clear and serialization.
	 */
	public String zoneID;

	public String uUID;

	public String userName;

	public String productID;

	public String amount;

	public String extra;

	public String gameID;

	public String channel;

	public String deviceType;

	public String iMEI;

	public String mAC;

	public String iPv4;

	public String iPv6;

	public String oS;

	public String mODE;

	public String productName;

	public Order() {
	  clear();
	}

	public Order clear() {
	  zoneID = "";
	  uUID = "";
	  userName = "";
	  productID = "";
	  amount = "";
	  extra = "";
	  gameID = "";
	  channel = "";
	  deviceType = "";
	  iMEI = "";
	  mAC = "";
	  iPv4 = "";
	  iPv6 = "";
	  oS = "";
	  mODE = "";
	  productName = "";
	  // Resetting the cached size here lets a reused, cleared Order report its new, smaller size.
	  cachedSize = -1;
	  return this;
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output)
		throws IOException {
	  if (!zoneID.equals("")) {
		output.writeString(1, zoneID);
	  }
	  if (!uUID.equals("")) {
		output.writeString(2, uUID);
	  }
	  if (!userName.equals("")) {
		output.writeString(3, userName);
	  }
	  if (!productID.equals("")) {
		output.writeString(4, productID);
	  }
	  if (!amount.equals("")) {
		output.writeString(5, amount);
	  }
	  if (!extra.equals("")) {
		output.writeString(6, extra);
	  }
	  if (!gameID.equals("")) {
		output.writeString(7, gameID);
	  }
	  if (!channel.equals("")) {
		output.writeString(8, channel);
	  }
	  if (!deviceType.equals("")) {
		output.writeString(9, deviceType);
	  }
	  if (!iMEI.equals("")) {
		output.writeString(10, iMEI);
	  }
	  if (!mAC.equals("")) {
		output.writeString(11, mAC);
	  }
	  if (!iPv4.equals("")) {
		output.writeString(12, iPv4);
	  }
	  if (!iPv6.equals("")) {
		output.writeString(13, iPv6);
	  }
	  if (!oS.equals("")) {
		output.writeString(14, oS);
	  }
	  if (!mODE.equals("")) {
		output.writeString(15, mODE);
	  }
	  if (!productName.equals("")) {
		output.writeString(16, productName);
	  }
	  // Fields are written in ascending field number, matching the order mergeFrom expects but
	  // does not require.
	  super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
	  int size = super.computeSerializedSize();
	  if (!zoneID.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(1, zoneID);
	  }
	  if (!uUID.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(2, uUID);
	  }
	  if (!userName.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(3, userName);
	  }
	  if (!productID.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(4, productID);
	  }
	  if (!amount.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(5, amount);
	  }
	  if (!extra.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(6, extra);
	  }
	  if (!gameID.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(7, gameID);
	  }
	  if (!channel.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(8, channel);
	  }
	  if (!deviceType.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(9, deviceType);
	  }
	  if (!iMEI.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(10, iMEI);
	  }
	  if (!mAC.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(11, mAC);
	  }
	  if (!iPv4.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(12, iPv4);
	  }
	  if (!iPv6.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(13, iPv6);
	  }
	  if (!oS.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(14, oS);
	  }
	  if (!mODE.equals("")) {
		size += CodedOutputByteBufferNano.computeStringSize(15, mODE);
	  }
	  if (!productName.equals("")) {
		// Field 16 needs a two-byte tag, because 130 does not fit in seven bits. productName
		// therefore costs one byte more than an equal string in fields 1 to 15.
		size += CodedOutputByteBufferNano.computeStringSize(16, productName);
	  }
	  return size;
	}

	@Override
	public Order mergeFrom(CodedInputByteBufferNano input)
		throws IOException {
	  while (true) {
		int tag = input.readTag();
		switch (tag) {
		  case 0:
			return this;
		  default: {
			if (!WireFormatNano.parseUnknownField(input, tag)) {
			  return this;
			}
			break;
		  }
		  case 10: {
			zoneID = input.readString();
			break;
		  }
		  case 18: {
			uUID = input.readString();
			break;
		  }
		  case 26: {
			userName = input.readString();
			break;
		  }
		  case 34: {
			productID = input.readString();
			break;
		  }
		  case 42: {
			amount = input.readString();
			break;
		  }
		  case 50: {
			extra = input.readString();
			break;
		  }
		  case 58: {
			gameID = input.readString();
			break;
		  }
		  case 66: {
			channel = input.readString();
			break;
		  }
		  case 74: {
			deviceType = input.readString();
			break;
		  }
		  case 82: {
			iMEI = input.readString();
			break;
		  }
		  case 90: {
			mAC = input.readString();
			break;
		  }
		  case 98: {
			iPv4 = input.readString();
			break;
		  }
		  case 106: {
			iPv6 = input.readString();
			break;
		  }
		  case 114: {
			oS = input.readString();
			break;
		  }
		  case 122: {
			mODE = input.readString();
			break;
		  }
		  // 130 = 16 << 3 | 2. readTag returns the decoded varint, so this case matches the
		  // number, not the two raw bytes.
		  case 130: {
			productName = input.readString();
			break;
		  }
		}
	  }
	}

	public static Order parseFrom(byte[] data)
		throws InvalidProtocolBufferNanoException {
	  return MessageNano.mergeFrom(new Order(), data);
	}

	public static Order parseFrom(CodedInputByteBufferNano input)
		throws IOException {
	  // Returns a new Order even if the input is empty; then every field stays "".
	  return new Order().mergeFrom(input);
	}
  }
}

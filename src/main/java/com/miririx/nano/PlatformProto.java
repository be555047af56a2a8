/*
 * Defines three protobuf-nano message types as static nested classes of an interface that has no
 * other members: LoginRequest carries UUID and token strings plus a nested DeviceInfo, and
 * LoginReply carries a result flag plus UUID, token and extra strings. Each type follows the same
 * cycle: the constructor calls clear to set defaults, writeTo and computeSerializedSize emit or
 * measure only non-default fields, and mergeFrom reads tags until end of input and overwrites the
 * fields it recognizes. LoginRequest nests DeviceInfo as a length-delimited field 3, so its size
 * and write paths defer to DeviceInfo's own methods.
 */
package com.miririx.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface PlatformProto {

/**
 * Reply message with four fields: result is field 1 encoded as a varint bool, and the three
 * strings are fields 2 to 4, none of them null after clear.
 */
public static final class LoginReply
        extends
        MessageNano {

    /**
     * Shared zero-length array created once on first use; volatile so a thread that skips the lock
     * in emptyArray still sees the fully built array.
     */
    private static volatile LoginReply[] _emptyArray;

    /**
     * Double-checked locking: the unlocked null test avoids taking the shared InternalNano lock
     * after the first call, and the second test inside the lock stops two racing threads from each
     * creating an array.
     */
    public static LoginReply[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LoginReply[0];
                }
            }
        }
        return _emptyArray;
    }

    // bool result = 1;
    public boolean result;

    // string UUID= 2;
    public String uUID;

    // string token = 3;
    public String token;

    // string extra = 4;
    public String extra;

    /**
     * Calls clear so every string starts as "" rather than null, which writeTo and
     * computeSerializedSize rely on because they call equals on each string.
     */
    public LoginReply() {
        clear();
    }

    /**
     * Resets to proto3 defaults and sets cachedSize to -1 so the base class recomputes the size
     * instead of reusing an old one; returns this for chaining.
     */
    public LoginReply clear() {
        result = false;
        uUID = "";
        token = "";
        extra = "";
        cachedSize = -1;
        return this;
    }

    /**
     * Writes only fields that differ from their default, so false and "" never reach the wire and
     * read back the same as unset; these conditions must match computeSerializedSize exactly or
     * the precomputed length will disagree with the bytes written.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (this.result != false) {
            output.writeBool(1, this.result);
        }
        if (!this.uUID.equals("")) {
            output.writeString(2, this.uUID);
        }
        if (!this.token.equals("")) {
            output.writeString(3, this.token);
        }
        if (!this.extra.equals("")) {
            output.writeString(4, this.extra);
        }
        super.writeTo(output);
    }

    /**
     * Adds the encoded size of each field writeTo would emit onto the base size; for example, a
     * uUID of 3 ASCII characters costs 1 tag byte + 1 length byte + 3 data bytes = 5 bytes.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.result != false) {
            size += CodedOutputByteBufferNano
                    .computeBoolSize(1, this.result);
        }
        if (!this.uUID.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(2, this.uUID);
        }
        if (!this.token.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(3, this.token);
        }
        if (!this.extra.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(4, this.extra);
        }
        return size;
    }

    /**
     * Overwrites only the fields found in the input, so a field that appears twice keeps its last
     * value and absent fields keep their current values; call clear first when parsing into a
     * reused object.
     */
    @Override
    public LoginReply mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            // readTag returns 0 at end of input, which ends the loop through case 0.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Unknown tags are skipped, not stored; parsing stops early if parseUnknownField
                // returns false, as it does for an end-group tag. Java matches cases by value, so
                // placing default before the others changes nothing.
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // A tag is field number << 3 | wire type: 8 is field 1 with wire type 0 (varint),
                // and 18, 26 and 34 are fields 2 to 4 with wire type 2 (length-delimited).
                case 8: {
                    this.result = input.readBool();
                    break;
                }
                case 18: {
                    this.uUID = input.readString();
                    break;
                }
                case 26: {
                    this.token = input.readString();
                    break;
                }
                case 34: {
                    this.extra = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance; malformed data surfaces as
     * InvalidProtocolBufferNanoException.
     */
    public static LoginReply parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LoginReply(), data);
    }

    /**
     * Reads from an existing coded stream until readTag returns 0.
     */
    public static LoginReply parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new LoginReply().mergeFrom(input);
    }
}

/**
 * Request message: UUID and token strings as fields 1 and 2, and an optional nested DeviceInfo as
 * field 3 that stays null when absent.
 */
public static final class LoginRequest
        extends
        MessageNano {
    private static volatile LoginRequest[] _emptyArray;
    // string UUID = 1;
    public String uUID;
    // string token = 2;
    public String token;
    // DeviceInfo deviceInfo = 3;
    public DeviceInfo deviceInfo;

    public LoginRequest() {
        clear();
    }

    public static LoginRequest[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LoginRequest[0];
                }
            }
        }
        return _emptyArray;
    }

    public static LoginRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LoginRequest(), data);
    }

    public static LoginRequest parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new LoginRequest().mergeFrom(input);
    }

    /**
     * Unlike the strings, deviceInfo resets to null, the marker that writeTo and
     * computeSerializedSize use to leave field 3 out.
     */
    public LoginRequest clear() {
        uUID = "";
        token = "";
        deviceInfo = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (!this.uUID.equals("")) {
            output.writeString(1, this.uUID);
        }
        if (!this.token.equals("")) {
            output.writeString(2, this.token);
        }
        // writeMessage prefixes the nested message with its length, taken from DeviceInfo's own
        // size computation, so a DeviceInfo with all fields empty still costs 2 bytes: one tag
        // byte and a zero length byte.
        if (this.deviceInfo != null) {
            output.writeMessage(3, this.deviceInfo);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.uUID.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(1, this.uUID);
        }
        if (!this.token.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(2, this.token);
        }
        if (this.deviceInfo != null) {
            size += CodedOutputByteBufferNano
                    .computeMessageSize(3, this.deviceInfo);
        }
        return size;
    }

    @Override
    public LoginRequest mergeFrom(
            CodedInputByteBufferNano input)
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
                    this.uUID = input.readString();
                    break;
                }
                case 18: {
                    this.token = input.readString();
                    break;
                }
                // 26 is field 3 << 3 | 2. An existing DeviceInfo is reused, so a repeated field 3
                // merges into the same object field by field instead of replacing it; readMessage
                // reads the length prefix and confines the nested parse to that many bytes.
                case 26: {
                    if (this.deviceInfo == null) {
                        this.deviceInfo = new DeviceInfo();
                    }
                    input.readMessage(this.deviceInfo);
                    break;
                }
            }
        }
    }
}

/**
 * Flat message of ten string fields numbered 1 to 10, each written, measured and parsed the same
 * way; after clear none of them is null.
 */
public static final class DeviceInfo
        extends
        MessageNano {
    private static volatile DeviceInfo[] _emptyArray;
    // string gameID = 1;
    public String gameID;
    // string channel =2;
    public String channel;
    // string deviceType = 3;
    public String deviceType;
    // string IMEI = 4;
    public String iMEI;
    // string MAC = 5;
    public String mAC;
    // string IPv4 = 6;
    public String iPv4;
    // string IPv6 = 7;
    public String iPv6;
    // string OS = 8;
    public String oS;
    // string Latitude = 9;
    public String latitude;
    // string Longitude = 10;
    public String longitude;

    public DeviceInfo() {
        clear();
    }

    public static DeviceInfo[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DeviceInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public static DeviceInfo parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DeviceInfo(), data);
    }

    public static DeviceInfo parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new DeviceInfo().mergeFrom(input);
    }

    /**
     * Each string must be reset to "" rather than null because writeTo and computeSerializedSize
     * call equals on every one of them.
     */
    public DeviceInfo clear() {
        gameID = "";
        channel = "";
        deviceType = "";
        iMEI = "";
        mAC = "";
        iPv4 = "";
        iPv6 = "";
        oS = "";
        latitude = "";
        longitude = "";
        cachedSize = -1;
        return this;
    }

    /**
     * Emits the non-empty fields in ascending field-number order; when every field is empty it
     * writes zero bytes.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (!this.gameID.equals("")) {
            output.writeString(1, this.gameID);
        }
        if (!this.channel.equals("")) {
            output.writeString(2, this.channel);
        }
        if (!this.deviceType.equals("")) {
            output.writeString(3, this.deviceType);
        }
        if (!this.iMEI.equals("")) {
            output.writeString(4, this.iMEI);
        }
        if (!this.mAC.equals("")) {
            output.writeString(5, this.mAC);
        }
        if (!this.iPv4.equals("")) {
            output.writeString(6, this.iPv4);
        }
        if (!this.iPv6.equals("")) {
            output.writeString(7, this.iPv6);
        }
        if (!this.oS.equals("")) {
            output.writeString(8, this.oS);
        }
        if (!this.latitude.equals("")) {
            output.writeString(9, this.latitude);
        }
        if (!this.longitude.equals("")) {
            output.writeString(10, this.longitude);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.gameID.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(1, this.gameID);
        }
        if (!this.channel.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(2, this.channel);
        }
        if (!this.deviceType.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(3, this.deviceType);
        }
        if (!this.iMEI.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(4, this.iMEI);
        }
        if (!this.mAC.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(5, this.mAC);
        }
        if (!this.iPv4.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(6, this.iPv4);
        }
        if (!this.iPv6.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(7, this.iPv6);
        }
        if (!this.oS.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(8, this.oS);
        }
        if (!this.latitude.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(9, this.latitude);
        }
        if (!this.longitude.equals("")) {
            size += CodedOutputByteBufferNano
                    .computeStringSize(10, this.longitude);
        }
        return size;
    }

    @Override
    public DeviceInfo mergeFrom(
            CodedInputByteBufferNano input)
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
                // For string fields the tag is field << 3 | 2, so tags step by 8: 10 is field 1
                // and 82 is field 10.
                case 10: {
                    this.gameID = input.readString();
                    break;
                }
                case 18: {
                    this.channel = input.readString();
                    break;
                }
                case 26: {
                    this.deviceType = input.readString();
                    break;
                }
                case 34: {
                    this.iMEI = input.readString();
                    break;
                }
                case 42: {
                    this.mAC = input.readString();
                    break;
                }
                case 50: {
                    this.iPv4 = input.readString();
                    break;
                }
                case 58: {
                    this.iPv6 = input.readString();
                    break;
                }
                case 66: {
                    this.oS = input.readString();
                    break;
                }
                case 74: {
                    this.latitude = input.readString();
                    break;
                }
                case 82: {
                    this.longitude = input.readString();
                    break;
                }
            }
        }
    }
}
}

/*
 * Declares parsing of MessageType from an InputStream, a CodedInputStream, a length-delimited
 * stream or a ByteString. Each form takes an extension registry and signals malformed input with
 * InvalidProtocolBufferException.
 */
package unnamed;

import java.io.InputStream;

import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;

/**
 * Parses messages of type {@code MessageType} from several input forms.
 */
public interface MessageParser<MessageType> {
    MessageType parseFrom(
            InputStream input,
            kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException;

    MessageType parseFrom(
            kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream input,
            kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException;

    /**
     * Reads a varint length prefix first and then only that many bytes, as in the protobuf
     * delimited format, so several messages can share one stream.
     */
    MessageType parseDelimitedFrom(
            InputStream input,
            kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException;

    MessageType parseFrom(
            ByteString data,
            kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException;

}

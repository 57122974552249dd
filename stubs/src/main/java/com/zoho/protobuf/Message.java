// Stand-in for the relocated protobuf runtime's Message (com.google.protobuf.Message of
// protobuf-java): the messages generated from the project's .proto files implement it, and their
// builders implement Message.Builder, so both hand on to protobuf-java.
package com.zoho.protobuf;

public interface Message extends com.google.protobuf.Message
{
	@Override
	Builder newBuilderForType();

	@Override
	Builder toBuilder();

	interface Builder extends com.google.protobuf.Message.Builder
	{
		@Override
		Message build();

		@Override
		Message buildPartial();

		@Override
		Builder mergeFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException;
	}
}

package io.grpc.netty;

import io.shard.netty.channel.ChannelHandler;
import io.shard.netty.util.AsciiString;

/**
 * Creates the handler used to negotiate the HTTP/2 connection.
 */
public interface ProtocolNegotiator {
    /**
     * Builds a Handler bound to the given gRPC HTTP/2 connection handler.
     */
    Handler newHandler(GrpcHttp2ConnectionHandler handler);

    /**
     * A {@link ChannelHandler} that performs the negotiation.
     */
    interface Handler extends ChannelHandler {
        /**
         * The scheme produced by this {@link ProtocolNegotiator}, to be used in HTTP requests.
         */
        AsciiString scheme();
    }
}

/*
 * Registers Koin bindings: a new StreamPeerConnectionFactory on each request, and one shared
 * WebRtcSessionManagerImpl named "WhipClient", also bound as StreamClient, built from two injected
 * dependencies.
 */
package com.dorsalix.icarus.webrtc

import com.dorsalix.icarus.core_common.StreamClient
import com.dorsalix.icarus.webrtc.peer.StreamPeerConnectionFactory
import com.dorsalix.icarus.webrtc.sessions.WebRtcSessionManagerImpl
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

val webRTCModule = module {
    factory { StreamPeerConnectionFactory(get()) }
    single(named("WhipClient")) { WebRtcSessionManagerImpl(get(), get()) } bind StreamClient::class
}

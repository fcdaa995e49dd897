/*
 * Checks live streams, recordings, transcription, audio levels, network stats and the coroutine
 * wrapper of CallClient. Most tests use two clients that join one fresh room. Each test makes
 * clients with newClient and joins them with joinNow. It then issues calls through request or
 * requestWithData, which run the main looper so the listener's result is ready to read. It asserts
 * both those results and what each client's Recorder was told. Level and stats events come on
 * timers, so those tests poll with waitFor. The After method releases every client, so no test
 * sees clients from the one before.
 */
package co.torvavel

import co.torvavel.exception.OperationFailedException
import co.torvavel.model.DailyJsonElement
import co.torvavel.model.customtrack.AudioFrameFormat
import co.torvavel.model.customtrack.CustomAudioFrameConsumer
import co.torvavel.model.customtrack.CustomAudioSource
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingStartMode
import co.torvavel.model.streaming.StreamingUpdateSettings
import co.torvavel.model.transcription.StartTranscriptionProperties
import co.torvavel.model.transcription.TranscriptionEndpointingSetting
import co.torvavel.settings.CustomAudioTrackPublishingSettingsUpdate
import co.torvavel.settings.Disable
import co.torvavel.settings.PublishingSettingsUpdate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A custom audio source that sends the frames a test gives it. */
class TestAudioSource : CustomAudioSource() {
    /**
     * Set while a frame consumer is attached, and null before attachment or after detachment; send
     * dereferences it with !!, so sending at those times throws a NullPointerException.
     */
    var consumer: CustomAudioFrameConsumer? = null

    override fun attachFrameConsumer(consumer: CustomAudioFrameConsumer) {
        this.consumer = consumer
    }

    override fun detachFrameConsumer() {
        consumer = null
    }

    /**
     * Sends count copies of one sample as a single frame of 16-bit, 48000 Hz mono audio, starting
     * at offset 0; the default of 480 samples is 480 / 48000 = 0.01 s, a 10 ms frame.
     */
    fun send(sample: Short, count: Int = 480) =
        consumer!!.sendFrame(AudioFrameFormat(16, 48000, 1), ShortArray(count) { sample }, 0, count)
}

@RunWith(RobolectricTestRunner::class)
class StreamingTest {
    /**
     * Runs after every test, a failed one included, so the clients a test made are released and
     * the shared context is gone before the next test starts.
     */
    @After
    fun tearDown() = releaseAll()

    /**
     * The start requests below use this one preconfigured endpoint name; the add and remove checks
     * later change that set on the first stream.
     */
    private val endpoints = LiveStreamEndpoints.Preconfigured(listOf("youtube"))

    @Test
    fun aLiveStreamStartsIsUpdatedAndStops() {
        val url = roomUrl()
        val (a, aEvents) = newClient()
        val (b, bEvents) = newClient()
        a.joinNow(url)
        b.joinNow(url)

        // A caller-chosen id: the start must hand back this same id, and the other client's start
        // event must carry it and name the starter by a's local participant id.
        val given = StreamId(UUID.randomUUID())
        val started = requestWithData<StreamId> { a.startLiveStream(endpoints, streamId = given, listener = it) }
        assertEquals(given, started.success)
        assertEquals(given, bEvents.liveStreamsStarted.single().streamId)
        assertEquals(a.participants().local.id, bEvents.liveStreamsStarted.single().startedBy)

        // A second start without forceNew is expected to fail while a stream runs; with forceNew
        // it succeeds under a fresh random id, so from here on two streams run.
        assertTrue(requestWithData<StreamId> { a.startLiveStream(endpoints, listener = it) }.isError)
        val second = requestWithData<StreamId> { a.startLiveStream(endpoints, forceNew = StreamingStartMode.forceNew, listener = it) }.success!!
        assertTrue(second != given)

        assertFalse(request { a.addLiveStreamingEndpoints(LiveStreamEndpoints.Preconfigured(listOf("twitch")), given, it) }.isError)
        // Removing the same endpoint twice: the first removal succeeds, and the second is expected
        // to fail because the endpoint is no longer on the stream.
        assertFalse(request { a.removeLiveStreamingEndpoints(LiveStreamEndpoints.Preconfigured(listOf("youtube")), given, it) }.isError)
        assertTrue(request { a.removeLiveStreamingEndpoints(LiveStreamEndpoints.Preconfigured(listOf("youtube")), given, it) }.isError)
        assertFalse(request { a.updateLiveStream(StreamingUpdateSettings(), given, it) }.isError)
        // With two streams running, a stop without an id cannot pick one and must fail; giving the
        // id below stops only the first.
        assertTrue("two streams run: the id is needed", request { a.stopLiveStream(listener = it) }.isError)

        assertFalse(request { a.stopLiveStream(given, it) }.isError)
        // Both clients, the one that stopped the stream and the other, log the stop with the
        // stream's id in the Recorder's text format.
        assertTrue(bEvents.events.contains("live-stream-stopped ${given.id}"))
        assertTrue(aEvents.events.contains("live-stream-stopped ${given.id}"))
        // A stopped id is no longer running, so stopping it again must fail; the forced second
        // stream is left running until the teardown releases the clients.
        assertTrue(request { a.stopLiveStream(given, it) }.isError)
    }

    @Test
    fun aRecordingStartsIsUpdatedAndStops() {
        val url = roomUrl()
        val (a, _) = newClient()
        val (b, bEvents) = newClient()
        a.joinNow(url)
        b.joinNow(url)

        // The start passes no id here, so the id is read from the result and checked against the
        // other client's start event.
        val streamId = requestWithData<StreamId> { a.startRecording(listener = it) }.success!!
        assertEquals(streamId, bEvents.recordingsStarted.single().streamId)
        // Only one recording may run without forceNew, and this holds for another client in the
        // same room too.
        assertTrue(requestWithData<StreamId> { b.startRecording(listener = it) }.isError)
        assertFalse(request { a.updateRecording(StreamingUpdateSettings(), streamId, it) }.isError)
        // b stops a's recording without an id, which works because exactly one recording runs; a's
        // later stop by id must then fail.
        assertFalse(request { b.stopRecording(listener = it) }.isError)
        assertTrue(bEvents.events.contains("recording-stopped ${streamId.id}"))
        assertTrue(request { a.stopRecording(streamId, it) }.isError)
    }

    @Test
    fun transcriptionStartsAndStops() {
        val url = roomUrl()
        val (a, aEvents) = newClient()
        val (b, bEvents) = newClient()
        a.joinNow(url)
        b.joinNow(url)

        // Stopping before anything has started must fail.
        assertTrue(request { a.stopTranscription(it) }.isError)
        // The builder's result must equal the constructor called with the same named values, so
        // the two ways of making properties stay in step.
        val properties = StartTranscriptionProperties.Builder().withLanguage("fr").withPunctuate(true)
            .withEndpointing(TranscriptionEndpointingSetting.Enabled(true)).withIncludeRawResponse(true)
            .addExtra("diarize", DailyJsonElement.Boolean(true)).build()
        assertEquals(StartTranscriptionProperties(language = "fr", punctuate = true, endpointing = TranscriptionEndpointingSetting.Enabled(true),
            includeRawResponse = true, extra = mapOf("diarize" to DailyJsonElement.Boolean(true))), properties)
        assertFalse(request { a.startTranscription(properties, it) }.isError)
        assertEquals("fr", bEvents.transcriptionsStarted.single().language)
        assertEquals(a.participants().local.id, aEvents.transcriptionsStarted.single().startedBy)
        // A second start, even by the other client, must fail while a's transcription runs.
        assertTrue(request { b.startTranscription(StartTranscriptionProperties(), it) }.isError)

        assertFalse(request { b.stopTranscription(it) }.isError)
        // b stopped the transcription, so a's last logged event names b's participant id and false
        // for stoppedByError; last() assumes no other logged event comes after it.
        assertEquals("transcription-stopped ${b.participants().local.id} false", aEvents.events.last())
    }

    @Test
    fun audioLevelsComeFromTheAudioSent() {
        val url = roomUrl()
        val (a, aEvents) = newClient()
        val (b, bEvents) = newClient()
        a.joinNow(url)
        b.joinNow(url)
        val source = TestAudioSource()
        // send dereferences the consumer, so this test depends on adding the track having attached
        // one before the frame is sent.
        request { a.addCustomAudioTrack(CustomTrackName("tone"), source, it) }
        // One 480-sample frame at 16384, which is half of the 32768 full scale of 16-bit samples;
        // the level checks below expect this single frame to keep counting after it is sent.
        source.send(16384)

        // Both observers report every 50 ms; waitFor below advances the clock and sleeps until
        // each has reported at least once.
        request { a.startLocalAudioLevelObserver(50, it) }
        request { b.startRemoteParticipantsAudioLevelObserver(50, it) }
        waitFor { aEvents.localLevels.isNotEmpty() && bEvents.remoteLevels.isNotEmpty() }
        // 16384 / 32768 = 0.5, checked with a tolerance of 0.001.
        assertEquals(0.5f, a.localAudioLevel(), 0.001f)
        assertEquals(0.5f, b.remoteParticipantsAudioLevel()[a.participants().local.id]!!, 0.001f)
        // The level that b hears from a is expected to make a the active speaker.
        waitFor { b.activeSpeaker()?.id == a.participants().local.id }

        request { a.stopLocalAudioLevelObserver(it) }
        // Counts a's local reports at the moment its observer stopped. Once b has had more than
        // two remote reports, enough time has passed for a running observer to report again, so
        // the count must be unchanged.
        val heard = aEvents.localLevels.size
        waitFor { bEvents.remoteLevels.size > 2 }
        assertEquals(heard, aEvents.localLevels.size)
        // Stopping an observer that no longer runs must fail.
        assertTrue(request { a.stopLocalAudioLevelObserver(it) }.isError)

        // Unpublishing the only custom track means b hears nothing from a, so a's entry in b's
        // levels must drop to 0.
        request { a.updatePublishing(unpublished(CustomTrackName("tone")), it) }
        waitFor { b.remoteParticipantsAudioLevel()[a.participants().local.id] == 0f }
    }

    @Test
    fun networkStatsCountWhatIsSent() {
        // A single client alone in its room, so the send side of its stats covers only what it
        // sends.
        val (a, aEvents) = newClient()
        a.joinNow(roomUrl())
        val source = TestAudioSource()
        request { a.addCustomAudioTrack(CustomTrackName("tone"), source, it) }
        // Waiting for a first report means the stats timer is running before the samples are sent.
        waitFor { aEvents.networkStats.isNotEmpty() }
        // 4800 samples of value 100: 4800 × 2 bytes = 9600 bytes, or 76800 bits.
        source.send(100, 4800)
        waitFor { aEvents.networkStats.any { it.stats.latest.sendBitsPerSecond!! > 0f } }

        // The first report with a positive send rate must show all 76800 bits, within 0.1; this
        // assumes the whole frame falls into one report covering one second.
        assertEquals(4800 * 2 * 8f, aEvents.networkStats.first { it.stats.latest.sendBitsPerSecond!! > 0f }.stats.latest.sendBitsPerSecond!!, 0.1f)
        // getNetworkStats must return the same value as the last report the listener received.
        assertEquals(aEvents.networkStats.last(), a.getNetworkStats())

        // An unpublished or removed track sends nothing.
        request { a.updatePublishing(unpublished(CustomTrackName("tone")), it) }
        source.send(100, 4800)
        // Waiting for two more reports than before means at least one whole report covers the time
        // after unpublishing; its send rate must be exactly 0.
        val before = aEvents.networkStats.size
        waitFor { aEvents.networkStats.size > before + 1 }
        assertEquals(0f, aEvents.networkStats.last().stats.latest.sendBitsPerSecond!!, 0f)
        // A rate is a difference between byte counts, so after the track is removed and three more
        // reports arrive, every recorded rate must still be zero or more.
        request { a.removeCustomAudioTrack(CustomTrackName("tone"), it) }
        waitFor { aEvents.networkStats.size > before + 3 }
        assertTrue(aEvents.networkStats.all { it.stats.latest.sendBitsPerSecond!! >= 0f })
    }

    /**
     * A publishing update that names only the given custom audio track, with its publishing set to
     * Disable().
     */
    private fun unpublished(name: CustomTrackName) =
        PublishingSettingsUpdate(customAudio = mapOf(name to CustomAudioTrackPublishingSettingsUpdate(Disable())))

    /**
     * OptIn is needed for getCompleted and getCompletionExceptionOrNull, which are experimental
     * coroutine APIs.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun theCoroutineWrapperReturnsResultsOrThrows() {
        val wrapper = CallClientCoroutineWrapper(newClient().first)
        val url = roomUrl()
        // Dispatchers.Unconfined runs the coroutine on this thread until it first suspends; idle
        // then runs the looper, which delivers the join's result and completes the Deferred.
        val joined = CoroutineScope(Dispatchers.Unconfined).async { wrapper.join(url) }
        idle()
        // getCompleted throws if the join has not finished. The expected room name is the URL's
        // last path segment, for example room-<uuid> from roomUrl.
        assertEquals(url.substringAfterLast('/'), joined.getCompleted().callConfig.roomName)

        val stop = CoroutineScope(Dispatchers.Unconfined).async { wrapper.stopRecording() }
        idle()
        // No recording runs, so the wrapped stopRecording must fail. The Deferred then completes
        // with an OperationFailedException whose message puts the call's name before the error
        // text.
        val error = stop.getCompletionExceptionOrNull()
        assertTrue(error is OperationFailedException)
        assertEquals("stopRecording failed: No stream is running", error!!.message)
    }
}

/*
 * Runs CallClient under Robolectric, where several clients can join the same room URL and see each
 * other. The tests check the thread rule, release, joining, leaving, publishing, subscriptions,
 * participant admin and app messages. Each test makes its clients with newClient, which pairs a
 * client with a Recorder of the events it received, and tearDown calls releaseAll after every
 * test. Requests go through request or requestWithData: the lambda gets a listener to pass on, and
 * the result it received is returned, so assertions read the outcome right after the call.
 */
package co.torvavel

import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import co.torvavel.exception.InvalidThreadException
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.CanAdminPermission
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.ParticipantPermissionsUpdate
import co.torvavel.model.Recipient
import co.torvavel.model.RemoteParticipantUpdate
import co.torvavel.model.TrackSubscriptionState
import co.torvavel.model.TrackSubscriptionStateUpdate
import co.torvavel.model.ice_config.IceConfig
import co.torvavel.settings.MicrophonePublishingSettingsUpdate
import co.torvavel.settings.PublishingSettingsUpdate
import co.torvavel.settings.ScreenVideoPublishingSettingsUpdate
import co.torvavel.settings.ClientSettingsUpdate
import co.torvavel.settings.Disable
import co.torvavel.settings.Enable
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.subscription.MediaSubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionState
import co.torvavel.settings.subscription.SubscriptionStateUpdate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallClientTest {
    @After
    fun tearDown() = releaseAll()

    @Test
    fun aClientRunsOnItsHandlerAndRefusesOtherThreads() {
        // A separate looper thread, so the test thread is not the handler's thread.
        val thread = HandlerThread("caller").apply { start() }
        val handler = Handler(thread.looper)
        // Built on the test thread while the handler belongs to the caller thread, so the
        // constructor itself throws.
        assertThrows(InvalidThreadException::class.java) { CallClient(RuntimeEnvironment.getApplication(), handler = handler) }

        var client: CallClient? = null
        val made = CountDownLatch(1)
        // Constructing on the handler's own thread succeeds; the latch lets the test thread wait
        // for the posted block.
        handler.post {
            client = CallClient(RuntimeEnvironment.getApplication(), handler = handler)
            made.countDown()
        }
        // Fails if the posted block has not run within ten seconds.
        assertTrue(made.await(10, TimeUnit.SECONDS))
        assertEquals(CallState.initialized, client!!.callState())
        // A client that was made without error still rejects calls from the test thread, since its
        // handler runs on the caller thread.
        assertThrows(InvalidThreadException::class.java) { client!!.addListener(Recorder()) }
        // release is posted to the handler thread as well; the test then waits for
        // CallClientSharedContext.initialized to turn false before stopping the thread.
        handler.post { client!!.release() }
        waitFor { !co.torvavel.context.CallClientSharedContext.initialized }
        // quitSafely lets messages already due, such as the release, finish before the looper
        // stops.
        thread.quitSafely()
    }

    @Test
    fun releaseByHandOrByTheLifecycle() {
        // Only the client is needed; the recorder is dropped.
        val (client, _) = newClient()
        client.release()
        // join on a released client throws IllegalStateException instead of reporting through the
        // listener.
        assertThrows(IllegalStateException::class.java) { client.join(roomUrl(), listener = {}) }

        val observers = ArrayList<LifecycleObserver>()
        // A hand-made Lifecycle that only records its observers, so the test can fire onDestroy
        // itself without a real owner.
        val lifecycle = object : Lifecycle() {
            override val currentState = State.RESUMED
            override fun addObserver(observer: LifecycleObserver) { observers.add(observer) }
            override fun removeObserver(observer: LifecycleObserver) { observers.remove(observer) }
        }
        // Passing a lifecycle makes the client register exactly one observer, which
        // observers.single() relies on.
        val owned = CallClient(RuntimeEnvironment.getApplication(), lifecycle)
        (observers.single() as DefaultLifecycleObserver).onDestroy(object : LifecycleOwner { override val lifecycle = lifecycle })
        // Firing onDestroy released the client, so later calls throw.
        assertThrows(IllegalStateException::class.java) { owned.setUserName("late") }
    }

    @Test
    fun joinGivesTheCallDataAndTheLocalParticipant() {
        val (client, recorder) = newClient()
        val url = roomUrl()
        // Microphone input on and camera publishing off, both applied as part of the join.
        val settings = ClientSettingsUpdate(
            inputSettings = InputSettingsUpdate(microphone = Enable()),
            publishingSettings = PublishingSettingsUpdate(camera = Disable()),
        )
        // Fixes the clock at 90 000 ms so joinedAt can be checked exactly below.
        android.os.SystemClock.setCurrentTimeMillis(90_000)
        val result = requestWithData<CallJoinData> { client.join(url, clientSettings = settings, listener = it) }
        assertTrue(client.inputs().microphone.isEnabled)
        assertFalse(client.publishing().camera.isPublishing)
        // The join result reports the same microphone state in its call configuration.
        assertTrue(result.success!!.callConfig.initialMicrophoneEnabled)

        // The room name is the last path segment of the URL: a path ending in /abc gives abc.
        assertEquals(url.substringAfterLast('/'), result.success!!.callConfig.roomName)
        // Listeners see joining then joined, in that order and nothing else.
        assertEquals(listOf(CallState.joining, CallState.joined), recorder.states)
        assertEquals(CallState.joined, client.callState())
        assertTrue(client.participants().local.info.isLocal)
        // joinedAt comes from the fixed clock: 90 000 ms since the epoch.
        assertEquals(90_000L, client.participants().local.info.joinedAt!!.time)
        // Only the local participant is present so far.
        assertEquals(1, client.participantCounts().present)
        val second = requestWithData<CallJoinData> { newClient().first.join(url, listener = it) }
        assertEquals("one session a room", result.success!!.meetingSession, second.success!!.meetingSession)
    }

    @Test
    fun joinRefusesWhatIsNotACallUrl() {
        val (client, _) = newClient()
        // A URL with no room path is refused through the listener, not by throwing, and the state
        // stays initialized.
        val result = requestWithData<CallJoinData> { client.join("https://calls.example.test/", listener = it) }
        assertTrue(result.error!!.msg.startsWith("Invalid call URL"))
        assertEquals(CallState.initialized, client.callState())
    }

    @Test
    fun leaveDropsTheRemoteParticipants() {
        val url = roomUrl()
        val (a, aEvents) = newClient()
        val (b, bEvents) = newClient()
        a.joinNow(url)
        b.joinNow(url)
        // b sees itself and a.
        assertEquals(2, b.participants().all.size)

        assertFalse(request { b.leave(it) }.isError)
        assertEquals(CallState.left, b.callState())
        // After leaving, only b's own entry remains in its participant map.
        assertEquals(listOf(b.participants().local.id), b.participants().all.keys.toList())
        // Leaving adds leaving then left after the two join states.
        assertEquals(listOf(CallState.joining, CallState.joined, CallState.leaving, CallState.left), bEvents.states)
        assertEquals(1, a.participants().all.size)
        // a got exactly one participant-left event, for b, with reason leftCall; the pair compares
        // id and reason together.
        assertEquals(b.participants().local.id to ParticipantLeftReason.leftCall, aEvents.left.single().let { it.first.id to it.second })
    }

    @Test
    fun callConfigForNamesTheRoom() {
        val (client, _) = newClient()
        val url = roomUrl()
        // The configuration is resolved without joining; a string that is not a URL fails through
        // the listener.
        val config = requestWithData<CallConfiguration> { client.callConfigFor(url, listener = it) }
        assertEquals(url.substringAfterLast('/'), config.success!!.roomName)
        assertTrue(requestWithData<CallConfiguration> { client.callConfigFor("not a url", listener = it) }.isError)
    }

    @Test
    fun theUserNameReachesTheRoom() {
        val url = roomUrl()
        val (a, _) = newClient()
        val (b, bEvents) = newClient()
        a.joinNow(url)
        b.joinNow(url)

        assertFalse(request { a.setUserName("Ana", it) }.isError)
        assertEquals("Ana", a.participants().local.info.userName)
        // The last update b recorded must already carry a's new name.
        assertEquals("Ana", bEvents.updated.last().info.userName)
        assertEquals("Ana", b.participants().all[a.participants().local.id]!!.info.userName)
    }

    @Test
    fun proxyAndIceConfigAreSetBeforeJoining() {
        val (client, _) = newClient()
        // Both setters succeed while the client has not joined.
        assertFalse(request { client.setProxyUrl("https://proxy.example.test", it) }.isError)
        assertFalse(request { client.setIceConfig(IceConfig(iceServers = emptyList()), it) }.isError)
        client.joinNow(roomUrl())
        // Once joined, the same calls fail, even when they only clear the value to null.
        assertTrue(request { client.setProxyUrl(null, it) }.isError)
        assertTrue(request { client.setIceConfig(null, it) }.isError)
    }

    @Test
    fun publishingFollowsItsUpdates() {
        val (client, recorder) = newClient()
        client.joinNow(roomUrl())

        // Only camera is named, so the microphone keeps publishing.
        assertFalse(request { client.setIsPublishing(camera = false, listener = it) }.isError)
        assertFalse(client.publishing().camera.isPublishing)
        assertTrue(client.publishing().microphone.isPublishing)

        // Disable() inside a nested update turns microphone publishing off, and the recorder's
        // last publishing event shows it too.
        request { client.updatePublishing(PublishingSettingsUpdate(microphone = MicrophonePublishingSettingsUpdate(isPublishing = Disable())), it) }
        assertFalse(client.publishing().microphone.isPublishing)
        assertFalse(recorder.publishing.last().microphone.isPublishing)
        // The builder form with withPublishing(false) also stops screen video publishing.
        request { client.updatePublishing(PublishingSettingsUpdate(screenVideo = ScreenVideoPublishingSettingsUpdate.Builder().withPublishing(false).build()), it) }
        assertFalse(client.publishing().screenVideo.isPublishing)
    }

    @Test
    fun subscriptionsFollowEachOverload() {
        val url = roomUrl()
        val (a, recorder) = newClient()
        val (b, _) = newClient()
        a.joinNow(url)
        b.joinNow(url)
        val bId = b.participants().local.id
        // Reads a's current view of b's camera on each call, so it reflects every step below.
        fun camera() = a.subscriptions()[bId]!!.media.camera.subscriptionState

        // b has no profile set, yet its screen video becomes staged, so base applies to
        // participants by default.
        request {
            a.updateSubscriptionProfiles(mapOf(SubscriptionProfile("base") to MediaSubscriptionSettingsUpdate(screenVideo = SubscriptionStateUpdate.from(SubscriptionState.staged))), it)
        }
        assertEquals("those on base follow it", TrackSubscriptionState.staged, a.participants().all[bId]!!.media!!.screenVideo.subscribed)

        // The two-argument form sets all of b's tracks: camera and microphone both become
        // unsubscribed.
        request { a.setSubscriptionState(bId, SubscriptionState.unsubscribed, it) }
        assertEquals(SubscriptionState.unsubscribed, camera())
        assertEquals(SubscriptionState.unsubscribed, a.subscriptions()[bId]!!.media.microphone.subscriptionState)
        // Naming only camera leaves the microphone unsubscribed from the step before.
        request { a.setSubscriptionState(bId, camera = SubscriptionState.staged, listener = it) }
        assertEquals(SubscriptionState.staged, camera())
        assertEquals(SubscriptionState.unsubscribed, a.subscriptions()[bId]!!.media.microphone.subscriptionState)
        request { a.setSubscriptionState(mapOf(bId to SubscriptionState.subscribed), it) }
        assertEquals(SubscriptionState.subscribed, camera())
        // The per-media map form can change one track of one participant.
        request { a.setSubscriptionStateForParticipantMedia(mapOf(bId to TrackSubscriptionStateUpdate(camera = SubscriptionState.staged)), it) }
        assertEquals(SubscriptionState.staged, camera())
        // The recorder's last subscriptions event equals what subscriptions() now returns.
        assertEquals(recorder.subscriptions.last(), a.subscriptions())

        val lite = SubscriptionProfile("lite")
        request {
            a.updateSubscriptionProfiles(mapOf(lite to MediaSubscriptionSettingsUpdate(camera = SubscriptionStateUpdate.from(SubscriptionState.unsubscribed))), it)
        }
        assertEquals(SubscriptionState.unsubscribed, a.subscriptionProfiles()[lite]!!.camera.subscriptionState)
        // Moving b onto lite makes its camera unsubscribed, replacing the staged value set just
        // before.
        request { a.setSubscriptionProfile(bId, lite, it) }
        assertEquals(lite, a.subscriptions()[bId]!!.profile)
        assertEquals(SubscriptionState.unsubscribed, camera())
        // Changing lite afterwards also changes b, which now uses it.
        request {
            a.updateSubscriptionProfiles(mapOf(lite to MediaSubscriptionSettingsUpdate(microphone = SubscriptionStateUpdate.from(SubscriptionState.staged))), it)
        }
        assertEquals("a participant follows its profile", SubscriptionState.staged, a.subscriptions()[bId]!!.media.microphone.subscriptionState)
        assertEquals(recorder.subscriptions.last(), a.subscriptions())
        // Back on base, the camera reads subscribed, base's value, not any state b had earlier.
        request { a.setSubscriptionProfile(mapOf(bId to SubscriptionProfile("base")), it) }
        assertEquals(SubscriptionState.subscribed, camera())

        val staged = SubscriptionSettingsUpdate(media = MediaSubscriptionSettingsUpdate(camera = SubscriptionStateUpdate.from(SubscriptionState.staged)))
        // Updating by profile changes every participant on base, b included.
        request { a.updateSubscriptionsForParticipantsWithProfiles(mapOf(SubscriptionProfile("base") to staged), it) }
        assertEquals(SubscriptionState.staged, camera())
        // Setting the profile through updateSubscriptions puts b back on lite, whose camera is
        // unsubscribed.
        request { a.updateSubscriptions(mapOf(bId to SubscriptionSettingsUpdate(profile = lite)), emptyMap(), it) }
        assertEquals(SubscriptionState.unsubscribed, camera())
        // The local participant can't be a subscription target, so this request fails.
        assertTrue(request { a.updateSubscriptionsForParticipants(mapOf(a.participants().local.id to staged), it) }.isError)
    }

    @Test
    fun participantsAreUpdatedEjectedAndCounted() {
        val url = roomUrl()
        val (a, aEvents) = newClient()
        val (b, bEvents) = newClient()
        a.joinNow(url)
        b.joinNow(url)
        val bId = b.participants().local.id
        // a recorded one join event, and it is for b.
        assertEquals(bId, aEvents.joined.single().id)
        assertEquals(2, a.participantCounts().present)
        // No active speaker is reported right after joining.
        assertNull(a.activeSpeaker())

        val admin = ParticipantPermissionsUpdate(canAdmin = setOf(CanAdminPermission.participants))
        // a gives b participant admin; b sees it on its own local info, and a sees it on its copy
        // of b.
        request { a.updateRemoteParticipants(mapOf(bId to RemoteParticipantUpdate(permissions = admin)), it) }
        assertEquals(setOf(CanAdminPermission.participants), b.participants().local.info.permissions!!.canAdmin)
        assertEquals(setOf(CanAdminPermission.participants), a.participants().all[bId]!!.info.permissions!!.canAdmin)

        // b gives up presence, so a counts it as hidden: one present (a) and one hidden (b).
        request { b.updatePermissions(ParticipantPermissionsUpdate(hasPresence = false), it) }
        assertFalse(a.participants().all[bId]!!.info.permissions!!.hasPresence)
        assertEquals(ParticipantCounts(present = 1, hidden = 1), a.participantCounts())

        // Ejecting b ends its call, so b's state becomes left.
        assertFalse(request { a.ejectRemoteParticipants(listOf(bId), it) }.isError)
        assertEquals(CallState.left, b.callState())
        assertEquals(bId, aEvents.left.single().first.id)
        assertEquals(1, a.participantCounts().present)
        // Ejecting b again fails, since b is no longer in the call.
        assertTrue(request { a.ejectRemoteParticipants(listOf(bId), it) }.isError)
        assertEquals(CallState.left, bEvents.states.last())
    }

    @Test
    fun appMessagesReachTheirRecipients() {
        val url = roomUrl()
        val (a, _) = newClient()
        val (b, bEvents) = newClient()
        val (c, cEvents) = newClient()
        listOf(a, b, c).forEach { it.joinNow(url) }
        val aId = a.participants().local.id

        // Sent to one participant: only b receives it, paired with a's id as sender.
        request { a.sendAppMessage("""{"to":"b"}""", Recipient.Participant(b.participants().local.id), it) }
        assertEquals(listOf("""{"to":"b"}""" to aId), bEvents.appMessages)
        assertTrue(cEvents.appMessages.isEmpty())

        // Recipient.All reaches both b and c.
        request { a.sendAppMessage("\"all\"", Recipient.All, it) }
        assertEquals("\"all\"", bEvents.appMessages.last().first)
        assertEquals("\"all\"" to aId, cEvents.appMessages.single())

        // idle() is called before checking, since the REST API message arrives after this call
        // returns.
        CallClientKt.sendAppMessageFromRestApi(url, """{"from":"api"}""")
        idle()
        assertEquals(listOf("""{"from":"api"}"""), cEvents.restApiMessages)
    }

    @Test
    fun theVersionIsKnown() {
        // The reported version matches the build's VERSION_NAME.
        assertEquals(BuildConfig.VERSION_NAME, CallClient.getDailyAndroidVersion())
    }
}

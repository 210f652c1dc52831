package com.zensaro.sdk

import android.provider.Settings
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.socket.Messaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @Test
    fun registersOnceRefreshesExpiredTokensAndKeepsCredentialsOnRename() {
        val cloud = Host.cloud
        Host.start()
        val activity = Host.foreground()
        assertEquals(1, cloud.registrations.get())
        val device = Injections.deviceInfoStorage.read()!!
        assertEquals(device.password, cloud.devices[device.deviceId])

        cloud.expireAccessTokens()
        activity.stop()
        Host.await { Host.status == Messaging.Status.IDLE }
        Host.foreground()
        assertTrue(cloud.refreshes.get() >= 1)
        assertEquals(1, cloud.registrations.get())

        Settings.System.putString(Host.app.contentResolver, "device_name", "Kitchen phone")
        val renamed = Injections.registrationManager.getDeviceInfo()
        assertEquals(listOf(device.deviceId, device.password, "Kitchen phone"),
                listOf(renamed.deviceId, renamed.password, renamed.deviceName))
        assertEquals(1, cloud.registrations.get())
    }
}

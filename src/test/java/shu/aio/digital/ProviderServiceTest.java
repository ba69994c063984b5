/*
 * Tests the watch agent and its data path under Robolectric. They cover start-up with and without
 * the accessory package, accepting a peer and storing its profile version and product id, and
 * answering the request d with premium and battery replies. They also cover ignoring data after a
 * disconnect, connecting found peers, retrying a busy response, reinitialising on error 0x801, and
 * the once-a-day premium check. Every test starts from reset static state and a battery level of
 * 42, and some outcomes are checked through log lines under the app's tag.
 */
package shu.aio.digital;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Supplier;

import app.billing.BillingManager;
import core.util.BillingHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProviderServiceTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    /** Static state outlives a test: the shared helper, the connection and the test's premium. */
    static void reset()
    {
        // The fields are set by reflection because no public call drops a helper while holders
        // remain; the other test classes call this too.
        ReflectionHelpers.setStaticField(BillingHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingHelper.class, "holders", 0);
        ServiceConnection.Instance = null;
        BillingManager.setPremiumForTest(false);
    }

    /** Waits up to five seconds for a worker thread's result. */
    static <T> T await(Supplier<T> result) throws InterruptedException
    {
        // Returns as soon as the supplier gives a non-null value; after 500 tries 10 ms apart it
        // returns the last result, which may still be null.
        T value = result.get();
        for (int i = 0; i < 500 && value == null; i++)
        {
            Thread.sleep(10);
            value = result.get();
        }
        return value;
    }

    @Before
    public void setUp()
    {
        reset();
        // Level 42 is echoed in the battery reply b42 that the data test expects.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
    }

    private static long logs(String message, int level)
    {
        // Matches the exact message at the given level or above, since Log levels rise from DEBUG
        // to ERROR.
        return ShadowLog.getLogsForTag("aioDigital").stream().filter(l -> l.msg.equals(message) && l.type >= level).count();
    }

    static void install(String packageName)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package in the shadow package manager makes it appear installed to the
        // code under test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void startLogsMissingAccessoryAndStands()
    {
        new ProviderService(context);
        // The accessory package is not installed yet, so construction logs one error; once it is
        // installed, construction logs no errors at all.
        assertEquals(1, logs("You need to install Samsung Accessory SDK to use this application.", Log.ERROR));

        ShadowLog.clear();
        install("com.samsung.accessory");
        new ProviderService(context);
        assertEquals(0, ShadowLog.getLogsForTag("aioDigital").stream().filter(l -> l.type >= Log.ERROR).count());
    }

    @Test
    public void connectionRequestAcceptsAndStoresPeer()
    {
        ProviderService agent = new ProviderService(context);
        // A null peer is ignored and leaves no current connection.
        agent.onServiceConnectionRequested(null);
        assertNull(ServiceConnection.Instance);

        SAPeerAgent watch = new SAPeerAgent("2.0", "R800");
        agent.onServiceConnectionRequested(watch);
        assertNotNull(ServiceConnection.Instance);
        assertTrue(watch.isConnected());

        // Runs any main-thread work queued by the request, then reloads the helper from disk so
        // the stored peer values show.
        shadowOf(Looper.getMainLooper()).idle();
        BillingHelper billing = BillingHelper.getInstance(context);
        billing.load();
        assertEquals("R800", billing.getString("productId"));
        assertEquals("2.0", billing.getString("profileVersion"));
    }

    @Test
    public void watchAsksForDataAndGetsPremiumAndBattery()
    {
        ProviderService agent = new ProviderService(context);
        SAPeerAgent watch = new SAPeerAgent("2.0", "R800");
        agent.onServiceConnectionRequested(watch);

        // Only the message d is answered, with p0 or p1 for premium and then b followed by the
        // battery level.
        watch.send(1, "x".getBytes());
        assertEquals(Collections.emptyList(), watch.getReceived());
        watch.send(1, "d".getBytes());
        assertEquals(Arrays.asList("p0", "b42"), watch.getReceived());

        BillingManager.setPremiumForTest(true);
        watch.send(1, "d".getBytes());
        assertEquals(Arrays.asList("p0", "b42", "p1", "b42"), watch.getReceived());

        // With no current connection, a request sends nothing, so the count stays at four.
        ServiceConnection.Instance = null;
        new DataProcessor(context).process("d".getBytes());
        assertEquals(4, watch.getReceived().size());
    }

    @Test
    public void connectionLostClosesAndDropsLaterData()
    {
        ProviderService agent = new ProviderService(context);
        SAPeerAgent watch = new SAPeerAgent("2.0", "R800");
        agent.onServiceConnectionRequested(watch);
        ServiceConnection socket = ServiceConnection.Instance;

        // Losing the connection logs the disconnect once, clears the current connection and closes
        // the socket; data arriving later on that socket gets no answer.
        watch.dropConnection(0);

        assertEquals(1, logs("Connection.onDisconnect()", Log.DEBUG));
        assertNull(ServiceConnection.Instance);
        assertFalse(socket.isConnected());
        socket.onReceive(1, "d".getBytes());
        assertEquals(Collections.emptyList(), watch.getReceived());
    }

    @Test
    public void foundPeersAreConnectedOnlyOnSuccess()
    {
        ProviderService agent = new ProviderService(context);
        SAPeerAgent first = new SAPeerAgent("2.0", "R800");
        SAPeerAgent second = new SAPeerAgent("2.0", "R810");

        // A nonzero result or a null peer list connects nothing; result 0 connects every peer in
        // the array.
        agent.onFindPeerAgentsResponse(new SAPeerAgent[] {first}, 1);
        agent.onFindPeerAgentsResponse(null, 0);
        assertFalse(first.isConnected());

        agent.onFindPeerAgentsResponse(new SAPeerAgent[] {first, second}, 0);
        assertTrue(first.isConnected());
        assertTrue(second.isConnected());
    }

    @Test
    public void busyResponseRetriesAfterASecondAndError801InitializesAgain()
    {
        ProviderService agent = new ProviderService(context);
        SAPeerAgent watch = new SAPeerAgent("2.0", "R800");

        long start = System.currentTimeMillis();
        // The busy code blocks for about a second before the retry connects; 900 ms allows for
        // timer slack.
        agent.onServiceConnectionResponse(watch, null, 1280);
        assertTrue(System.currentTimeMillis() - start >= 900);
        assertTrue(watch.isConnected());

        long before = logs("Provider.initAccessory()", Log.DEBUG);
        // Only 0x801 logs a new initAccessory call; 0x800 does not.
        agent.onError(watch, "other", 0x800);
        assertEquals(before, logs("Provider.initAccessory()", Log.DEBUG));
        agent.onError(watch, "lost", 0x801);
        assertEquals(before + 1, logs("Provider.initAccessory()", Log.DEBUG));
    }

    @Test
    public void premiumCheckMarksDoneAndReleasesOrReleasesAtOnce() throws Exception
    {
        BillingHelper held = BillingHelper.getInstance(context);
        assertTrue(held.needsPremiumCheck());
        new DataProcessor(context);
        // Polls until the main looper has queued work, which the processor's worker thread posts,
        // and then runs that work.
        await(() -> shadowOf(Looper.getMainLooper()).isIdle() ? null : true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(held.needsPremiumCheck());
        // Releasing the last holder drops the shared helper, and the new one reads the stamp back
        // from disk, which shows the stamp was saved.
        held.release();
        BillingHelper next = BillingHelper.getInstance(context);
        assertNotSame(held, next);
        assertFalse(next.needsPremiumCheck());

        // With the check no longer due, the processor must have released its own hold already;
        // otherwise the test's release would not drop the helper.
        new DataProcessor(context);
        next.release();
        assertNotSame(next, BillingHelper.getInstance(context));
    }
}

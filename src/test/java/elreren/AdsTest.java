package elreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norridor.getdicey.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import natdicey.NatDiceyDriver;

/** Interstitial ads: engine requests 8 (init), 11 (check preload), 9 (play) through DemoRenderer's frames. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	static final String ADS = "nativeNotifyAdsStateChanged";

	@Before
	public void noProviderYet() throws Exception
	{
		// the providers keep their ad in statics for the whole process; each test starts without one
		clear( MLAds_AdMob_Interstitial.class, "mInterstitialAd", null );
		clear( MLAds_Flurry.class, "mInterstitialAd", null );
		clear( MLTapJoy.class, "directPlayPlacement", null );
		clear( MLTapJoy.class, "s_providerInited", false );
		MLAds_TapJoy.m_MLTapJoy = null;
		MLAds_AdColony.m_MLAdColony = null;
	}

	/**
	 * Sets a static field even when it is private. Null or false puts it back to no provider.
	 */
	static void clear( Class<?> c, String name, Object value ) throws Exception
	{
		Field f = c.getDeclaredField( name );
		f.setAccessible( true );
		f.set( null, value );
	}

	/** Starts the app, names the provider to the engine and hands the engine's requests to the renderer, a frame each. */
	static List<String> requests( int provider, String unitId, int... actions )
	{
		Host.start();
		NatDiceyDriver.setAds( provider, 2001, unitId );
		for( int action : actions )
		{
			NatDiceyDriver.queueSpecialAction( action, "", "" );
			// One frame per action, because the renderer handles one engine request per frame.
			Host.frames( 1 );
		}
		return Host.calls( ADS );
	}

	/** Loaded on check, then playing, then finished, in that order. */
	static void assertPlayed( int provider, String finished )
	{
		// 8 is init, 11 is check preload and 9 is play.
		String got = String.join( " ", requests( provider, "unit", 8, 11, 9 ) );
		int loaded  = got.indexOf( ADS + "(3004,4010)" );
		// Each search starts where the previous one matched, so the order is checked and not only
		// the presence.
		int playing = got.indexOf( ADS + "(3001,4001)", loaded );
		int closed  = got.indexOf( ADS + finished, playing );
		assertTrue( got, loaded >= 0 && playing > loaded && closed > playing );
	}

	@Test
	public void adMobLoadsPlaysAndFinishes()
	{
		assertPlayed( 1001, "(3002,5001)" );
	}

	@Test
	public void doubleClickPlaysThroughTheGoogleInterstitial()
	{
		assertPlayed( 1002, "(3002,5001)" );
	}

	@Test
	public void tapJoyConnectsLoadsPlaysAndFinishes()
	{
		// TapJoy finishes with 0 where the other providers give 5001.
		assertPlayed( 1003, "(3002,0)" );
	}

	@Test
	public void flurryFetchesPlaysAndFinishes()
	{
		assertPlayed( 1004, "(3002,5001)" );
	}

	@Test
	public void adColonyLoadsPlaysAndFinishes()
	{
		assertPlayed( 1005, "(3002,5001)" );
	}

	@Test
	public void failedFetchReachesEngineAndPlayDidNotLoad()
	{
		// Flurry with no ad space: the fetch fails, the ad stays loading, play answers DidNotLoad
		List<String> got = requests( 1004, "", 8, 11, 9 );
		assertEquals( got.toString(), List.of( ADS + "(3004,4009)", ADS + "(-3005,0)", ADS + "(3004,4009)", ADS + "(3001,-4003)" ), got );
	}

	@Test
	public void playBeforeTapJoyConnectsIsInstanceNull()
	{
		// init and play in two frames before the main looper runs the connect
		Host.start();
		NatDiceyDriver.setAds( 1003, 2001, "unit" );
		NatDiceyDriver.queueSpecialAction( 8, "", "" );
		NatDiceyDriver.queueSpecialAction( 9, "", "" );
		// Drawn directly instead of through Host.frames, so the looper does not run between the
		// two frames and the connect is still pending.
		Host.renderer().onDrawFrame( null );
		Host.renderer().onDrawFrame( null );
		assertEquals( List.of( ADS + "(3004,4000)", ADS + "(3001,-4002)" ), Host.calls( ADS ) );
		Host.idle();
		// Once the looper runs, the connect arrives as the third notification.
		assertEquals( ADS + "(3004,4009)", Host.calls( ADS ).get( 2 ) );
	}

	@Test
	public void unknownProviderIsNotFound()
	{
		// 1000 names no provider. There is one not-found answer for the whole run, not one per
		// action.
		assertEquals( List.of( ADS + "(-3003,-99)" ), requests( 1000, "unit", 8, 9 ) );
	}
}

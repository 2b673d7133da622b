/*
 * Detects the user's position and turns it into an address, recording the outcome in state and the
 * match in foundAddress. run() first checks for a usable location provider. It then polls
 * OrderController's last location every 300 ms for about 7 seconds. A fix that is accurate enough
 * is matched against saved addresses first, then against the address provider's nearest entry, and
 * otherwise reported as a bare location. Each state change goes through setState.
 */
package lime.taxi.key.lib.service.task;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.service.OrderController;

public class LocationFinder implements Runnable {
	private final ErrorLogger logger = ErrorLogger.getInstance();
	/**
	 * Public and written only by run(), so it should be read after run() has returned.
	 */
	public LocationState state = LocationState.UNKNOWN;

    public enum LocationState {UNKNOWN, 
    	FOUND_ADDRESS_EXACT,
    	FOUND_ADDRESS_NEAREST, FOUND_LOCATION, FAIL_NO_COORD, FAIL_NO_PROVIDER }

    /**
     * Side effects fire only on a real change; setting the same state again just reassigns it.
     * Found states go to reportOrderAddressLocateSuccess and failure states to
     * reportOrderAddressLocateFail, each with the state name.
     * UNKNOWN triggers nothing.
     */
    private void setState(LocationState newState)
    {

    	if(newState!=state)
    	{
    	LocationState oldState = state;
        logger.info("autodetecting state changed from " + oldState + " to "+newState);
        switch(newState)
        {
            case FOUND_ADDRESS_EXACT:
            case FOUND_ADDRESS_NEAREST:
            case FOUND_LOCATION:
            	OrderController.getInstance().getAnalyticsReporter().reportOrderAddressLocateSuccess(newState.toString());
                break;
            case FAIL_NO_PROVIDER:
            case FAIL_NO_COORD:
            	OrderController.getInstance().getAnalyticsReporter().reportOrderAddressLocateFail(newState.toString());
                break;

            default:
                break;
        }
        }
        state = newState;
    }

    //найденный адрес: точный по поиску или ближайший опорный адрес с сервера
    public Address foundAddress;

    /**
     * getAccuracy is in metres, so dividing by 1000 gives kilometres; for example, 250 m is 0.25
     * km. A fix coarser than CLOSEST_RANGE_KM is rejected before any search. Otherwise the single
     * nearest address within CLOSEST_RANGE_SEARCH_KM is taken.
     */
    private boolean tryNearestAddress(Location nearLoc)
    {
    	if(  (nearLoc.getAccuracy()/1000) > Settings.CLOSEST_RANGE_KM)
            return false;
    	List<Address> nearest = OrderController
        		.getInstance()
        		.getSettings()
        		.getAddressProvider()
        		.searchNearby( nearLoc.getLatitude(), nearLoc.getLongitude(), Settings.CLOSEST_RANGE_SEARCH_KM, 1);

        if(nearest!=null && nearest.size()>0)
        {
        	foundAddress = nearest.get(0);
            logger.info("found nearestAddr adr="+foundAddress);
            return true;
        }
        return false;
    }


    /**
     * foundAddress is overwritten even with null, so a failed exact search clears any earlier
     * match before the nearest search runs.
     */
    private boolean tryExactAddress(Location nearest)
    {
        foundAddress = OrderController
        		.getInstance()
        		.getClosestSavedAddress(nearest.getLatitude(), nearest.getLongitude(), Settings.CLOSEST_RANGE_SEARCH_KM);
        logger.info("r="+foundAddress);
        

        return foundAddress!=null;
    }

    public void run()
    {
        logger.info("start");
        boolean available = isProviderAvailable();
        if(!available)
        {
            logger.info("no provider");
            setState(LocationState.FAIL_NO_PROVIDER);
            return;
        }

        OrderController controller = OrderController.getInstance();
        // Milliseconds taken from the monotonic nanoTime clock, so changes to the wall clock do
        // not shorten or stretch the wait.
        long start = System.nanoTime() / 1000000L;

        Location nearLoc;
        while(true)
        {
        	logger.info("iter");
            nearLoc = controller.getLastLocation();
            if(nearLoc!=null)
            {
                logger.info("loc="+nearLoc);

                //TODO: возможно нужно быть осторожнее со случаем nearLoc.getAccuracy==0
                if( (nearLoc.getAccuracy()/1000) < Settings.CLOSEST_RANGE_SEARCH_KM)
                {
                	// Checks run in order: exact saved address, then provider nearest, then bare
                	// location. When both searches fail, foundAddress stays null from
                	// tryExactAddress.
                	if(tryExactAddress(nearLoc))
                		setState(LocationState.FOUND_ADDRESS_EXACT);
                	else if(tryNearestAddress(nearLoc))
                		setState(LocationState.FOUND_ADDRESS_NEAREST);
                	else
                		setState(LocationState.FOUND_LOCATION);
                }
                else
                    setState(LocationState.FOUND_LOCATION);
                // Any non-null location ends the loop, so a coarse fix yields FOUND_LOCATION
                // rather than waiting for a better one.
                break;
            }

            long now = System.nanoTime() / 1000000L;
            long delta = now - start;
            // With 300 ms sleeps this allows about two dozen polls before FAIL_NO_COORD is set.
            long waitPeriod = 7000;
            if(delta>waitPeriod)
            {
                logger.info("delta > waitPeriod");
                setState(LocationState.FAIL_NO_COORD);
                break;
            }

            try
            {
                Thread.sleep(300);
            }
            catch(InterruptedException e2){}
        }
        logger.info("finish");
    }

    /**
     * True when the network provider is enabled and a data connection is up, or when GPS is
     * enabled on its own; no other provider is consulted.
     */
    public static boolean isProviderAvailable()
    {
        LocationManager locationManager = (LocationManager)
        ClientApplication
        .getAppContext().getSystemService(Context.LOCATION_SERVICE);

        if(locationManager.isProviderEnabled("network") && isNetworkAvailable())
            return true;
        if(locationManager.isProviderEnabled("gps"))
            return true;

        return false;
    }

    /**
     * Counts as online when Wi-Fi is connected, or when Wi-Fi is available and mobile data is
     * connected. Mobile data alone, without Wi-Fi available, returns false.
     */
    private static boolean isNetworkAvailable() {
        ConnectivityManager cm =
            (ConnectivityManager) ClientApplication
    		.getAppContext()
    		.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        boolean wifiOn = false;
        boolean wifiAvailable = false;
        boolean mobileConnected = false;
        for (NetworkInfo info : cm.getAllNetworkInfo())
        {
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
            {
                if (info.isConnected()) wifiOn = true;
                if (info.isAvailable()) wifiAvailable = true;
            }
            if (info.getTypeName().equalsIgnoreCase("MOBILE")  )
            {
                if(info.isConnected()) mobileConnected= true;
            }
        }
        
        if(wifiOn)
        	return true;
        
        if(wifiAvailable && mobileConnected)
        	return true;
        

    	return false;
    }

}

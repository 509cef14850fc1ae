package com.taldario.android.locationa;

import android.location.Address;
import android.location.Geocoder;

import com.taldario.android.preferences.DDApplication;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Works out the address of each location fix, one at a time on a background thread, with Android's
 * Geocoder, and writes it into the fix (province, city, district, street, number, address).
 */
public class AddressAnalysticsManager {
	private static AddressAnalysticsManager instance;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static synchronized AddressAnalysticsManager getInstance() {
		if (instance == null) {
			instance = new AddressAnalysticsManager();
		}
		return instance;
	}

	public void receiveTask(final MyLocation loc) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				analyse(loc);
			}
		});
	}

	private void analyse(MyLocation loc) {
		if (DDApplication.getInstance() == null || !Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> found = new Geocoder(DDApplication.getInstance(), Locale.CHINA)
					.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return;
			}
			Address a = found.get(0);
			loc.setProvince(a.getAdminArea());
			loc.setCity(a.getLocality());
			loc.setDistrict(a.getSubLocality());
			loc.setStreet(a.getThoroughfare());
			loc.setStreetNo(a.getSubThoroughfare());
			if (a.getMaxAddressLineIndex() >= 0) {
				loc.setRealAddress(a.getAddressLine(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

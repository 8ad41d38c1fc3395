package com.solbelor.rpc.ads;

import android.util.Log;

import com.solbelor.rpc.ads.model.Gift;
import com.solbelor.rpc.exception.RpcException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the gift-card server, a game's server that is not rebuilt here:
 * it looks the card up in gifts.txt beside this file (card id, type, count).
 */
public enum AdsTransport {
	INSTANCE;

	public Gift getGift(String appPackage, String deviceId, String giftId) throws RpcException {
		Log.i("AdsTransport", "getGift " + appPackage + " " + deviceId + " " + giftId);
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(AdsTransport.class.getResourceAsStream("gifts.txt"), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length == 3 && fields[0].equals(giftId)) {
					Gift gift = new Gift();
					gift.type = Integer.parseInt(fields[1]);
					gift.count = Integer.parseInt(fields[2]);
					return gift;
				}
			}
		} catch (IOException e) {
			throw new RpcException(e.getMessage());
		}
		throw new RpcException("no gift card " + giftId);
	}
}

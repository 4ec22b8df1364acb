/*
 * Looks up the Google advertising ID and stores it in public fields, along with its MD5 hash as
 * hex and its SHA-1 hash as unpadded Base64. Then, if the callback module is "yume", it tells the
 * plugin that the info has arrived. updateAdvertisingIdInfo records the transaction handle, the
 * callback module and the BSP object. It then starts a thread running an AdIdCallbackTask built on
 * this instance. getAdIdInfo reads those same fields, so they must be set before it runs.
 */
package com.calrefen.android.plugin.bsp;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.calrefen.android.plugin.sdk.YuMePluginException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdIdInfo
{
	Logger log = Logger.getInstance();			// use a logger for some extra debugging
	public String  advertisingId = "";
	public String bIsLimitAdTrackingEnabled = "";
	public String advertisingIdType = "";
	public int txnHandle = -1;
	public String callBackModule = "";
	public YuMeBSPInternal yumeBSPInternal = null;
	public String sha1AdvertisingId = "";
	public String md5AdvertisingId = "";



	/**
	 * Each digest byte is written as two hex digits after masking, so signed bytes map to 0..255;
	 * for example, -1 becomes 255, written as "ff", and 10 is written as "0a".
	 */
	private static String md5Hash(String message)
	{
		String digest = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] hash = md.digest();

			//converting byte array to Hexadecimal String
			StringBuffer sb = new StringBuffer();
			for(byte b : hash)
			{
				// OR-ing with 0x100 forces three hex digits, and substring(1) keeps the low two,
				// so zero bytes keep their leading zero.
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}

			digest = sb.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			digest = "";
		}

		return digest;
	}


	public void getAdIdInfo()
	{
		// yumeBSPInternal must not be null here, because it is dereferenced without a check.
		Context appContext = yumeBSPInternal.getAppContext();
		log.debug("getAdIdInfo appContext " + appContext);
		if(appContext != null)
		{
			AdvertisingIdClient.Info adInfo  = null;
			try
			{
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
			}
			catch(GooglePlayServicesNotAvailableException e)
			{
				log.error("GooglePlayServicesNotAvailableException");
			}
			catch(IOException e)
			{
				log.error("IOException");
			}
			catch(IllegalStateException e)
			{
				log.error("IllegalStateException");
			}
			catch(GooglePlayServicesRepairableException e)
			{
				log.error("GooglePlayServicesRepairableException");
			}

			// If the lookup threw, adInfo stays null and the fields keep their earlier values,
			// which start as empty strings. The "yume" callback below still fires in that case.
			if(adInfo != null)
			{
				// When the user limits ad tracking, the ID and both hashes are cleared and only
				// the type and the "yes" flag are reported.
				if(!adInfo.isLimitAdTrackingEnabled())
				{
					advertisingId = adInfo.getId();
					bIsLimitAdTrackingEnabled = "no";
					advertisingIdType = "googleid";
                    md5AdvertisingId = md5Hash(advertisingId);
                    sha1AdvertisingId =getSHA1Hash(advertisingId);
				}
				else
				{
					advertisingId = "";
					bIsLimitAdTrackingEnabled = "yes";
					advertisingIdType = "googleid";
                    md5AdvertisingId = "";
                    sha1AdvertisingId = "";
				}
			}

			log.debug("Google Id Advertising Id : " + advertisingId + " : bIsLimitAdTrackingEnabled : " + bIsLimitAdTrackingEnabled + " : advertisingIdType : " + advertisingIdType);
			log.debug("Callback module is " + callBackModule);
			// Only the "yume" module is notified, and txnHandle tells the plugin which request
			// this answers.
			if("yume".equals(callBackModule))
			{
				try
				{
					yumeBSPInternal.yumePlugin.YuMePluginBSP_OnAdvertisingIdInfoReceived(txnHandle);
				}
				catch(YuMePluginException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public String getSHA1Hash(String message)
	{
		String  digestAsBase64Str = "";
		MessageDigest md;

		try
		{
			md = MessageDigest.getInstance("SHA-1");
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return digestAsBase64Str;
		}

		try
		{
			// If ASCII is unsupported, no bytes are fed in, so the result is the digest of empty
			// input.
			md.update(message.getBytes("ASCII"));
		}
		catch(UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		byte[] digest = md.digest();

		// Base64 of the digest without the trailing padding
            String digestAsBase64 = Base64.encodeToString(digest,0,digest.length,0);
		// SHA-1 gives 20 bytes, which encode to 28 Base64 characters ending in one "=". With flag
		// 0, Android also appends a newline. Splitting on "=" keeps the first 27 characters,
		// dropping both the padding and the newline.
		digestAsBase64Str = digestAsBase64.split("=")[0];

		return digestAsBase64Str;
	}

	public void updateAdvertisingIdInfo(int txnHandle, String callBackModule, YuMeBSPInternal yumeBSPInternal)
	{
		this.txnHandle = txnHandle;
		this.callBackModule = callBackModule;
		this.yumeBSPInternal = yumeBSPInternal;
		// The fields are assigned before the thread starts, so the task sees this call's values.
		Thread adIdCallbackTask = new Thread(new AdIdCallbackTask(this));
		adIdCallbackTask.start();
	}
}

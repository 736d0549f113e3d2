/*
 * Static helpers: connect runs a synchronous HTTP GET and leaves the response body in the shared
 * static result field for callers to read afterwards. setTimeDiff turns a Unix-seconds timestamp
 * into a short Spanish phrase saying how long ago it was.
 */
package com.facebook.home.aliaswow;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class MyMethods
{
	/**
	 * Last response body read by connect; a failed call or a response with no entity leaves the
	 * previous value in place.
	 */
	public static String result="";
	public static boolean net=false;
	private static String TAG="MyMethods";
	
	/**
	 * Any exception returns false, including one thrown while reading the body. An HTTP error
	 * status still returns true, with its body in result. The connection manager is shut down on
	 * every path.
	 */
	public static boolean connect(String url) {
		Log.i(TAG, "URL"+url);
		boolean flag=false;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		try 
		{
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = null;
			if (entity != null) 
			{
				is = entity.getContent();

				result = convertStreamToString(is);
				is.close();
			}
			flag=true;
			net=false;


		}catch (Exception e){
			flag=false;
			e.printStackTrace();

		}finally{
			httpclient.getConnectionManager().shutdown();
		}
		return flag;
	}
	
	/**
	 * Takes epoch seconds as a string and splits the elapsed time into years, months, days, hours
	 * and minutes. Each larger positive unit overwrites the phrase, so the largest unit wins: 2
	 * hours 5 minutes gives "Hace 2horas 5m", and 1 day 3 hours gives "Hace 1día". Non-numeric
	 * input throws NumberFormatException.
	 */
	private String setTimeDiff(String UTCTime)
	{
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
		sdf.setTimeZone(tz);
		String localTime = sdf.format(new Date(Long.valueOf(UTCTime)*1000));
		Date date=new Date();
		try 
		{
			date=sdf.parse(localTime);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		long old_time=date.getTime();
		long curnt_tm=System.currentTimeMillis();
		
		// yearMonthDayTime keeps years and months as separate fields instead of folding them into
		// days, which the phrase logic below relies on.
		Period difference = new Period(old_time,curnt_tm, PeriodType.yearMonthDayTime());
	     Log.e(TAG, "difference"+difference.toStandardMinutes());
	        

	    //  Accessing Minutes
	    long minutes = difference.getMinutes();
	    Log.e(TAG, "minutes"+minutes);
	    //  Accessing Hours
	    long hours = difference.getHours();

	    //  Accessing Days
	    long days = difference.getDays();

	    //  Accessing Months
	    long months = difference.getMonths();

	    //  Accessing Years
	    long years = difference.getYears();
	    String final_time="Hace 0min";
	    if(minutes>0)
	    {
	      final_time="Hace "+ minutes+"min";
	    }
	    if(hours>0)
	    {
	      if(hours==1)
	        final_time="Hace "+ hours+"hora";
	      else
	        final_time="Hace "+ hours+"horas";
	      if(minutes!=0)
	        final_time=final_time+" "+minutes+"m";
	    }
	    if(days>0)
	    {
	      if(days==1)
	      final_time="Hace "+days+"d\u00eda";
	      else
	      final_time="Hace "+days+"d\u00edas";
	    }
	    if(months>0)
	    {
	      if(months==1)
	      final_time="Hace "+months+"mes";
	      else
	      final_time="Hace "+months+"meses";
	      // With months present, the leftover days are appended, as in "Hace 2meses 3d".
	      if(days!=0)
	      final_time=final_time+" "+days+"d";
	    }
	    if(years>0)
	    {
	      if(years==1)
	      final_time="Hace "+years+"a\u00f1o";
	      else
	      final_time="Hace "+years+"a\u00f1os";
	      if(months!=0)
	      final_time=final_time+" "+months+"m";
	    }
	    return final_time;
	}

	/**
	 * Reads with the platform default charset and appends "\n" after every line, the last
	 * included. An IOException mid-read is thrown on, so that connect fails.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}



}

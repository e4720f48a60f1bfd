/*
 * Fetches an app list, stores each entry through AppInfoService and hands the list to the caller's
 * listener. The checkWifi flag both selects the AppListAdParser instance and limits what gets
 * stored: when it is set and the device is not on Wi-Fi, storing stops at the first entry with
 * rank 0. Storage runs in preDeliver, during parsing, before the parser version is saved and
 * before the listener sees the list.
 */
package org.jz.virtual.net.download;

import com.android.volley.Response;
import com.android.volley.Response.Listener;

import java.util.List;

import org.json.JSONException;
import org.jz.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.download2.NetworkHelper;
import org.jz.virtual.net.parser.AppListAdParser;

public class AppListRequest extends BaseRequest
{
	private Listener<List<AppInfo>> listener;
	private Listener<List<AppInfo>> defaultListener = new Listener<List<AppInfo>>()
	{

		@Override
		public void onResponse(List<AppInfo> response)
		{
			if (response != null && response.isEmpty())
			{
			}
		}

	};

	/**
	 * Fixed at construction and passed to AppListAdParser.getInstance for both parsing and the
	 * version save, so both calls get the same flag.
	 */
	private boolean checkWifi = false;

	public AppListRequest(RequestParams params, Listener<List<AppInfo>> listener,
			Response.ErrorListener errorListener, boolean checkWifi)
	{
		super(Method.GET, params.buildUrl(), errorListener);
		this.listener = listener;
		this.checkWifi = checkWifi;
	}

	private void saveAppInfos(List<AppInfo> appInfos)
	{
			for (AppInfo info : appInfos)
			{
				if (checkWifi)
				{
					// Wi-Fi is checked only when an entry with rank 0 is reached and checkWifi is
					// set; entries of any other rank are stored without a check.
					if (info.rank == 0)
					{
						if (!NetworkHelper.getInstance().isWifi(SpaceApp.getApplication()))
						{
							// Ends the whole loop, not just this entry: with ranks [3, 0, 5] off
							// Wi-Fi, only the rank-3 entry is inserted.
							break;
						}
					}
				}
				AppInfoService.getInstance().insertAppInfo(info);
			}
	}

	protected List<AppInfo> parseBody(String responseString)
	{
		List<AppInfo> appInfos = null;
		try
		{
			// A JSONException is printed and yields null, which BaseRequest reports as a
			// ParseError instead of delivering.
			appInfos = AppListAdParser.getInstance(checkWifi).parseList(responseString);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return appInfos;
	}

	@Override
	protected void onResponseParsed()
	{
		AppListAdParser.getInstance(checkWifi).saveCurrentVersion();
	}

	@Override
	protected void preDeliver(Object t)
	{
		deliverAppList((List<AppInfo>) t);
	}

	protected void deliverAppList(List<AppInfo> appInfos)
	{
		// An empty list stores nothing but is still delivered to the listener by BaseRequest.
		if (appInfos != null && !appInfos.isEmpty())
		{
			prepareDelivery();
			saveAppInfos(appInfos);
		}
	}

	@Override
	protected Listener<List<AppInfo>> getListener()
	{
		return listener;
	}

	@Override
	protected List<AppInfo> parseResponse(String responseString)
	{
		return parseBody(responseString);
	}

	@Override
	public Priority getPriority()
	{
		return Priority.NORMAL;
	}

	private void prepareDelivery()
	{
	}
}

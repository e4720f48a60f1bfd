/*
 * Asks the server whether an app upgrade exists. The first item of the parsed list becomes the
 * result, and for a non-null item the parser's version is saved before the caller's listener gets
 * it. onAppUpParsed and onAppUpDelivered are empty hooks that BaseRequest runs from preDeliver and
 * postProcess, in that order, during parsing.
 */
package org.jz.virtual.net.download;

import com.android.volley.Response;
import com.android.volley.Response.Listener;

import java.util.List;

import org.json.JSONException;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.net.parser.AppUpParser;
import org.jz.virtual.upgrade.UpgradeCallBack;

public class AppUpRequest extends BaseRequest
{
	private Listener<AppUpItem> listener;

	public AppUpRequest(RequestParams params, Listener<AppUpItem> listener,
			Response.ErrorListener errorListener)
	{
		super(Method.GET, params.buildUrl(), errorListener);
		this.listener = listener;
	}

	protected AppUpItem parseBody(String responseString)
	{
		AppUpItem item = null;
		try
		{
			// The callback is handed to the shared parser at parse time, so setUpgradeCallBack
			// must be called before the response arrives; otherwise the field's null is passed on.
			AppUpParser.getInstance().setCallback(callback);
			List<AppUpItem> items = AppUpParser.getInstance().parseList(responseString);
			// Only the first item is used; a null or empty list gives null, which BaseRequest
			// turns into a ParseError.
			if (items != null && !items.isEmpty())
			{
				item = items.get(0);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return item;
	}

	@Override
	protected void onResponseParsed()
	{
		AppUpParser.getInstance().saveCurrentVersion();
	}

	@Override
	protected void preDeliver(Object t)
	{
		onAppUpParsed((AppUpItem) t);
	}

	protected void onAppUpParsed(AppUpItem item)
	{

	}

	private UpgradeCallBack callback;

	public void setUpgradeCallBack(UpgradeCallBack cb)
	{
		callback = cb;
	}

	@Override
	protected Listener<AppUpItem> getListener()
	{
		return listener;
	}

	@Override
	protected AppUpItem parseResponse(String responseString)
	{
		return parseBody(responseString);
	}

	@Override
	protected void postProcess(Object reponse)
	{
		onAppUpDelivered((AppUpItem) reponse);
	}

	protected void onAppUpDelivered(AppUpItem reponse)
	{

	}

	@Override
	public Priority getPriority()
	{
		// HIGH lets Volley take this request ahead of the NORMAL-priority list requests that are
		// waiting in the same queue.
		return Priority.HIGH;
	}

}

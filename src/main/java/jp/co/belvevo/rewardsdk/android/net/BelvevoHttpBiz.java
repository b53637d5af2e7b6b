/*
 * Talks to the reward server over HTTP and turns its XML answers into publisher and advertiser
 * lists, or into a yes/no for an install notice. Each fetch builds a URL from a Param's query
 * string and calls doGetRequest, which returns the response body stream, or null on any failure or
 * non-200 status. The stream then goes to a DOM parser that disableExternalEntities has set up.
 * getUUIDFromPublisher chains getPublisherList with content-provider queries keyed by each
 * publisher's code. The only shared state is the Context given at construction, which is used for
 * content resolution and for opening the offer page.
 */
package jp.co.belvevo.rewardsdk.android.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.belvevo.rewardsdk.android.bean.Advertiser;
import jp.co.belvevo.rewardsdk.android.bean.Publisher;
import jp.co.belvevo.rewardsdk.android.util.Log;
import jp.co.belvevo.rewardsdk.android.util.BelvevoRewardUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handles the requests to the reward server and parses their responses.
 */
public class BelvevoHttpBiz
{

	/**
	 * Used by getUUIDFromPublisher to reach the content resolver and by showAd to open the
	 * WebView.
	 */
	private Context mContext;
	public BelvevoHttpBiz(Context context)
	{
		mContext = context;
	}

	/**
	 * call publisher api and look up the uuid in the publishers' content providers
	 */
	public String getUUIDFromPublisher(Param param){

		// There are three outcomes. It returns null when the publisher list could not be fetched
		// or parsed, and "" when the list arrived but no provider returned a row. Otherwise it
		// returns the first column of the first row from the first provider that has a row. For
		// example, with publishers A and B, if A has no provider and B returns "x", the result is
		// "x".
		String uuid = null;
		Log.d("jp.co.belvevo.rewardsdk.android","-----get uuid from publisher's CP-----");
		List<Publisher> pList = getPublisherList(param);
		if(pList != null){
			Log.d("jp.co.belvevo.rewardsdk.android","publisher count is :"+pList.size());
			Iterator<Publisher> iterator = pList.iterator();
			while(iterator.hasNext()){
				String pCode = iterator.next().getProgramCode();
				// The authority is a fixed prefix plus the publisher's code, so each publisher app
				// is looked up by its own provider authority.
				Uri uri = Uri.parse("content://jp.co.belvevo.android.reward."+pCode);
				String[] projection = {"uuid"};
				// query gives null when no provider answers for that authority, and such
				// publishers are skipped.
				Cursor c = mContext.getContentResolver().query(uri, projection, null, null, null);
				if(c != null){
					if(c.moveToNext()){
						uuid = c.getString(0);
						// The cursor is closed before the early return so it is not left open.
						c.close();
						return uuid;
					}else{
						c.close();
					}
				}
			}
			// Also reached when the fetched list is empty, so an empty list yields "" rather than
			// null.
			uuid = "";
		}
		return uuid;
	}
	
	/**
	 * call publisher api 
	 */
	public List<Publisher> getPublisherList(Param param)
	{
		String publisherApiUrl = "https://get.reward-cdn.example/api/pub/";
		// The list endpoints use the short form of the parameters, while the notice call uses the
		// full form.
		InputStream result = doGetRequest(publisherApiUrl+"?"+param.toShortParamString());
		List<Publisher> publisherList = null;
		if(result == null){
			Log.d("list_tag", "publisher_list: null");
		}
		else{
			publisherList = processPublisherData(result);
			
			// The joined codes, e.g. "a,b,c", are built only for the debug log. An answer that
			// does not parse gives a null list, which the caller takes as a failed fetch.
			StringBuilder sb = new StringBuilder();
			for(int i=0; publisherList != null && i < publisherList.size(); i++){
				Publisher p = publisherList.get(i);
				sb.append(p.getProgramCode());
				if(i < publisherList.size() - 1){
					sb.append(",");
				}
			}
			Log.d("list_tag", "publisher_list:"+sb);
		}
		
		return publisherList;
	}

	/**
	 * call advertiser api
	 */
	public List<Advertiser> getAdvertiserList(Param param, boolean isFirst)
	{
		Log.d("jp.co.belvevo.rewardsdk.android","-----get advertisers-----");
		String urlString = "https://get.reward-cdn.example/api/cadv/";
		if(isFirst){
			urlString = "https://get.reward-cdn.example/api/cadv/";
		}
		InputStream result = doGetRequest(urlString+"?"+param.toShortParamString());
		List<Advertiser> advertiserList = null;
		if(result == null){
			Log.d("list_tag", "advertiser_list: null");
		}else{
			advertiserList = processAdvertiserData(result);
			// Each advertiser's toString is joined with commas, only for logging. An answer that
			// does not parse gives a null list, which the caller takes as a failed fetch.
			StringBuilder sb = new StringBuilder();
			for(int i=0; advertiserList != null && i < advertiserList.size(); i++){
				Advertiser a = advertiserList.get(i);
				sb.append(a.toString());
				if(i < advertiserList.size() - 1){
					sb.append(",");
				}
			}
			Log.d("list_tag", "advertiser_list:"+sb);
		}
		
		return advertiserList;
	}

	/**
	 * call advertisers installed api
	 */
	public boolean advertiserNotice(Param param)
	{
		Log.d("jp.co.belvevo.rewardsdk.android","-----installed advertisers notice-----");
		boolean isOk = false;
		String advertisersItlApiUrl = "https://get.reward-api.example/api/etyItl/";
		// When doGetRequest returns null, builder.parse(null) throws IllegalArgumentException,
		// which is caught below, so the method returns false.
		InputStream result = doGetRequest(advertisersItlApiUrl+"?"+param.toParamString());
		try
		{
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			disableExternalEntities(fac);
			DocumentBuilder builder = fac.newDocumentBuilder();
			
				Document document = builder.parse(result);
				
				Element element = document.getDocumentElement();
				
				NodeList nodelist = element.getElementsByTagName("Result");
				// Each Result element overwrites isOk, so only the last one decides. For example,
				// OK then NG gives false, and a document with no Result element also gives false.
				for (int i = 0; i < nodelist.getLength(); i++)
				{
					Node node = nodelist.item(i);
					// hasChildNodes guards against a null first child. The text must equal "OK"
					// exactly, with case and surrounding whitespace both counting.
					if (node.hasChildNodes() && node.getFirstChild().getNodeValue().equals("OK")) {
						isOk = true;
					} else {
						isOk = false;
					}
				}
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Open offer list with webview
	 * @param orientation control the orientation of offer list page.
	 */
	public void showAd(ShowOfferParam param, int orientation) {

		String url = "https://get.reward-api.example/";
		// The orientation is passed through unchanged so the offer page can be fixed to it.
		BelvevoRewardUtil.openURLWithWebView(mContext, url, param.toParamString(), orientation);
	}
	
	/**
	 * A new client is made for each call, with 10-second connect and read timeouts. It returns the
	 * content stream of a 200 answer, and the caller reads it. Any exception, including a non-200
	 * status, is logged, and the method returns null.
	 */
	private InputStream doGetRequest(String url){
		InputStream result = null;
		Log.d("jp.co.belvevo.rewardsdk.android","Do get request: "+url);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// connection and socket time out are 10000ms
        HttpGet httpGet = new HttpGet(url);
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);
		httpClient.setParams(httpParameters);
		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			// If response code is not 200, throw IOException
	        if ( status != HttpStatus.SC_OK ) {
	            // Sending non-200 through the IOException handler keeps result null. Its unread
	            // answer is released with the client's connections first.
	            httpClient.getConnectionManager().shutdown();
	            throw new IOException();
	        }
	        HttpEntity httpEntity = httpResponse.getEntity();
			result = httpEntity.getContent();
		}
		catch (ClientProtocolException e)
		{
			Log.e("jp.co.belvevo.rewardsdk.android","doGetRequest failed:"+url,e);
		}
		catch (IOException e)
		{
			Log.e("jp.co.belvevo.rewardsdk.android","doGetRequest failed:"+url,e);
		}
		catch(Exception e)
		{
			Log.e("jp.co.belvevo.rewardsdk.android","doGetRequest failed:"+url,e);
		}
		return result;
	}
	
	/**
	 * Uses the same 10-second timeouts as doGetRequest. The map entries become a url-encoded form
	 * body. If encoding fails, the request is still sent without a body. The status code is not
	 * checked here, so the body of any answer is returned, and null is returned only when an
	 * exception occurs.
	 */
	private InputStream doPostRequest(String url,HashMap<String,String> params) {
		Log.d("jp.co.belvevo.rewardsdk.android","Do post request url: " + url);
		InputStream result = null;
		
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);
		client.setParams(httpParameters);
		
		HttpPost postMethod = new HttpPost(url);

		// Set the POST parameters as a url-encoded form entity.
		if (params != null) {

			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			Iterator<String> keys = params.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				String value = params.get(key);
				postParams.add(new BasicNameValuePair(key,value));
				Log.d("jp.co.belvevo.rewardsdk.android","param: "+key+"="+value );
			}
			// An empty or null map sends the POST with no entity at all.
			if (postParams.size() > 0) {
				UrlEncodedFormEntity entity;
				try {
					entity = new UrlEncodedFormEntity(postParams);
					postMethod.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					Log.e("jp.co.belvevo.rewardsdk.android","doPostRequest failed!",e);
				}
			}
		}

		try {
			HttpResponse response;
			response = client.execute(postMethod);
			result = response.getEntity().getContent();
		} catch (ClientProtocolException e) {
			Log.e("jp.co.belvevo.rewardsdk.android","doPostRequest failed: "+url,e);
		} catch (IOException e) {
			Log.e("jp.co.belvevo.rewardsdk.android","doPostRequest failed: "+url,e);
		} catch(Exception e){
			Log.e("jp.co.belvevo.rewardsdk.android","doPostRequest failed:"+url,e);
		}
		
		return result;
	}
	
	/**
	 * Returns one Publisher per Publisher element found anywhere below the root. The list is empty
	 * when there are none, and the method returns null if parsing throws anything.
	 */
	private List<Publisher> processPublisherData(InputStream xmlInput){
		try {
			List<Publisher> pList = new ArrayList<Publisher>();

			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			disableExternalEntities(fac);
			DocumentBuilder builder = fac.newDocumentBuilder();
			Document document = builder.parse(xmlInput);
			// all Publisher nodes below the root element
			Element element = document.getDocumentElement();
			// getElementsByTagName searches all descendants, not just direct children, so nested
			// Publisher elements are included in document order.
			NodeList nodelist = element.getElementsByTagName("Publisher");
			for (int i = 0, count = nodelist.getLength(); i < count; i++) {
				Node item = nodelist.item(i);
				Publisher p = parseToPublisher(item);
				// parseToPublisher returns null for an element without children, for example an
				// empty Publisher element, and such elements are dropped.
				if(p != null){
					pList.add(p);
				}
			}
	
			return pList;
		} catch (ParserConfigurationException e) {
			Log.e("jp.co.belvevo.rewardsdk.android","process publisher failed!",e);
		} catch (SAXException e) {
			Log.e("jp.co.belvevo.rewardsdk.android","process publisher failed!",e);
		} catch (IOException e) {
			Log.e("jp.co.belvevo.rewardsdk.android","process publisher failed!",e);
		} catch (Exception e){
			Log.e("jp.co.belvevo.rewardsdk.android","process publisher failed!",e);
		}
		
		return null;
	}
	
	/**
	 * Works like processPublisherData but over Advertiser elements. It returns an empty list when
	 * none are found and null on any parse error.
	 */
	private List<Advertiser> processAdvertiserData(InputStream xmlInput){
		try {
			List<Advertiser> aList = new ArrayList<Advertiser>();
			
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			disableExternalEntities(fac);
			DocumentBuilder builder = fac.newDocumentBuilder();
			Document document = builder.parse(xmlInput);
			Element element = document.getDocumentElement();
			NodeList nodelist = element.getElementsByTagName("Advertiser"); 
			
			for (int i = 0, count = nodelist.getLength(); i < count; i++)
			{
				Node item = nodelist.item(i);
				
				Advertiser a = parseToAdvertiser(item);
				if(a != null){
					aList.add(a);
				}
			}
			
			return aList;
			
		} catch (ParserConfigurationException e) {
			Log.e("jp.co.belvevo.rewardsdk.android","process advertiser failed!",e);
		} catch (SAXException e) {
			Log.e("jp.co.belvevo.rewardsdk.android","process advertiser failed!",e);
		} catch (IOException e) {
			Log.e("jp.co.belvevo.rewardsdk.android","process advertiser failed!",e);
		} catch (Exception e){
			Log.e("jp.co.belvevo.rewardsdk.android","process advertiser failed!",e);
		}
		
		return null;
	}

	// Keeps the parser from resolving external entities where the platform supports it.
	private static void disableExternalEntities(DocumentBuilderFactory fac) {
		try {
			// If the first setFeature throws, the second is never attempted, and parsing goes on
			// with the factory's defaults.
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}
	
	/**
	 * Only an element with at least one child node gives a Publisher, and whitespace text counts
	 * as a child. Its direct PublisherCode child supplies the code, which is "" when that child is
	 * empty. A later duplicate overwrites an earlier one, and without a PublisherCode child the
	 * code is never set.
	 */
	private Publisher parseToPublisher(Node item) {
		NodeList children = item.getChildNodes();
		Publisher p = null;
		if(children.getLength() > 0){
			p = new Publisher();
			for(int i=0,count=children.getLength(); i<count; i++){
				Node node = children.item(i);
				if(node.getNodeName().equals("PublisherCode")){
					String code = node.hasChildNodes()?node.getFirstChild().getNodeValue():"";
					p.setProgramCode(code);
				}
			}
		}
		
		return p;
	}

	/**
	 * Fills ProgramCode, URLScheme and PackageName from direct children, following the same rules
	 * as parseToPublisher. A missing child leaves that field unset, an empty child sets it to "",
	 * and a later duplicate wins.
	 */
	private Advertiser parseToAdvertiser(Node item)
	{
		NodeList children = item.getChildNodes();
		Advertiser a = null;
		if(children.getLength() > 0){
			a = new Advertiser();
			for(int i=0,count=children.getLength(); i<count; i++){
				Node node = children.item(i);
				if(node.getNodeName().equals("ProgramCode")){
					String code = node.hasChildNodes()?node.getFirstChild().getNodeValue():"";
					a.setProgramCode(code);
				}
				
				if(node.getNodeName().equals("URLScheme")){
					String scheme = node.hasChildNodes()?node.getFirstChild().getNodeValue():"";
					a.setUrlScheme(scheme);
				}
				if(node.getNodeName().equals("PackageName")){
					String name = node.hasChildNodes()?node.getFirstChild().getNodeValue():"";
					a.setPackageName(name);
				}
			}
		}
		
		return a;
	}
	
	
}

/*
 * Fetches the ad configuration as XML over HTTP, maps it into an AdInfo, and checks conversion
 * URLs by requesting each one. parseConfig calls fetchXml, which refuses DOCTYPE declarations
 * where the parser supports that and yields null on any failure; parseConfig then reads the root's
 * direct child elements into AdInfo setters. replaceAndCheckUrls rewrites a placeholder in each
 * URL and counts a URL as reached only when isUrlReachable sees status 200. Each request uses a
 * new client with 30-second connect and read timeouts and shuts its connection manager down when
 * done.
 */
package net.belvevo.belvevoAdnet.http;

import android.content.Context;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.belvevo.belvevoAdnet.constants.AdNetConstants;
import net.belvevo.belvevoAdnet.log.SdkUtil;
import net.belvevo.belvevoAdnet.sdk.a.AdInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpAccess implements
AdNetConstants{

	private final static String TAG = "BelvevoAdNetHttpAccess";

	/**
	 * Used only as the logging context in isUrlReachable; the no-argument constructor leaves it
	 * null.
	 */
	public Context context = null;

	public HttpAccess() {
		
	}

	public HttpAccess(Context context) {
		this.context = context;
	}

    /**
     * Returns null only when the fetch or parse failed; a parsed document with no recognized
     * elements still yields an AdInfo holding its defaults.
     */
    public static AdInfo parseConfig(String url) {
        Document doc = HttpAccess.fetchXml(url);
        AdInfo config = new AdInfo();
        if (doc != null) {
            Element root = doc.getDocumentElement();

            NodeList nodes = root.getChildNodes();
            // Only direct children of the root are examined; whitespace text nodes between
            // elements are named #text and match no branch.
            for (int i=0;i<nodes.getLength();i++) {
                Node item = nodes.item(i);
                String nodeName = item.getNodeName();

                // Elements with no content are skipped, so an empty mode element keeps AdInfo's
                // default; for the rest, only the first child's value is read.
                if (item != null && (item.getFirstChild() != null)) {
                    if (nodeName.equalsIgnoreCase("mode")) {
                        config.setMode(item.getFirstChild().getNodeValue());
                    } else if (nodeName.equalsIgnoreCase("browser")) {
                        try {
                        	// A value of 1 sets browser type 1, which AdDialog reads to send links
                        	// to an external app; non-numeric text, including text padded with
                        	// whitespace, throws and leaves the default.
                        	config.setBrowserType(Integer.parseInt(item.getFirstChild().getNodeValue()));
                        } catch (NumberFormatException e) {
                            // use default
                        }

                    } else if (nodeName.equalsIgnoreCase("refreshTime")) {
                        try {
                        	config.setRefreshTime(Integer.parseInt(item.getFirstChild().getNodeValue()));
                        } catch (NumberFormatException e) {
                            // use default
                        }
                    } else if (nodeName.equalsIgnoreCase("adHtml")) {
                        config.setAdHtml(item.getFirstChild().getNodeValue());
                    } else if (nodeName.equalsIgnoreCase("convUrls")) {

                        // Child names here are matched case-sensitively, unlike the top-level
                        // names; url entries keep document order, and if browserOpenUrl appears
                        // more than once the last one wins.
                        ArrayList<String> list = new ArrayList<String>();
                        NodeList urls = item.getChildNodes();

                        for (int j=0; j < urls.getLength();j++) {

                        	if(urls.item(j).getNodeName().equals("url")) { 
                        		//URL
                        		if(urls.item(j).getFirstChild() != null
                        		&& urls.item(j).getFirstChild().getNodeValue() != null) {

                        			list.add(urls.item(j).getFirstChild().getNodeValue());
                        		}
                        	}else if(urls.item(j).getNodeName().equals("browserOpenUrl")) {
                        		if(urls.item(j).getFirstChild() != null
                        		&& urls.item(j).getFirstChild().getNodeValue() != null) {

                        			config.setBrowserOpenUrl(urls.item(j).getFirstChild().getNodeValue());
                        		}
                        		
                        	}
                        }
                        // save conv notice urls
                        config.setConvUrls(list);
                    } else if (nodeName.equalsIgnoreCase("error") ) {
                        NodeList errorMessages = item.getChildNodes();
                        for (int j=0; j < errorMessages.getLength();j++) {
                        	if( errorMessages.item(j).getNodeName().equals("message") ) { 
				                // メッセージのセット
				            	if( errorMessages.item(j).getFirstChild() != null 
				            	&&	errorMessages.item(j).getFirstChild().getNodeValue() != null ) {
				            		// Each message overwrites the previous one, so only the last
				            		// message element is kept.
				            		config.setErrorMessage(errorMessages.item(j).getFirstChild().getNodeValue());
				            	}
                        	}
                        }

                    }
                }
            }
            return config;
        } else {
            return null;
        }
    }
	
	/**
	 * 
	 * used by parseConfig. returns parsed Document, or null on failure.
	 * 
	 * @param url
	 */
	private static Document fetchXml(String url) {
		// Any exception, from building the parser through the request to parsing, is swallowed and
		// leaves doc null, which parseConfig passes on as null; nothing is logged here.
		Document doc = null;
		HttpClient client = new DefaultHttpClient();
		try {
			DocumentBuilderFactory objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				// reject DOCTYPE declarations (external entities)
				objDocumentBuilderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser without this feature: continue as before
			}
			DocumentBuilder objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();
			HttpGet httpget = new HttpGet(url);
			HttpParams params = client.getParams();
			// Both limits are in milliseconds: 30 seconds to connect and 30 seconds without data
			// while reading.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpResponse res = client.execute(httpget);
			doc = objDocumentBuilder.parse(res.getEntity().getContent());
		} catch (Exception e) {
		} finally {
			// Runs on success and failure alike, after the response body has been parsed.
			client.getConnectionManager().shutdown();
		}
		return doc;
	}

	/*
	 * returns "true" only if specified url answers with status 200.
	 */
	private boolean isUrlReachable(String url) {
		boolean result = false;
		HttpGet httpget = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// 30 seconds timeout
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		try {
			HttpResponse res = client.execute(httpget);
			// Any other status, such as 404 or 500, and any exception give false; an exception is
			// logged with code 4001 through context.
			if (res.getStatusLine().getStatusCode() == 200)
				result = true;
		} catch (Exception e) {
			SdkUtil.logException(context, TAG, "4001",
					e);
		}
		client.getConnectionManager().shutdown();
		return result;
	}

	public boolean replaceAndCheckUrls(ArrayList<String> urls, String src, String dst) {

		boolean result = true;
		for( int i = 0; i < urls.size(); i++ ) {
			String url = urls.get(i);
			// The replacement is a regex replaceAll and the list itself is not changed; the
			// rewritten URL is used only for this request. For example, src did=1 and dst abc
			// request ...&did=abc.
			if( url.indexOf(src) >= 0 ) {
				url = url.replaceAll(src, "did=" + dst);
			}
			// Every URL is requested even after one fails, so each unreachable URL can cost its
			// own timeout; an empty list returns true.
			if( !isUrlReachable(url) ) {
				result = false;
			}
		}
		return result;
	}

}

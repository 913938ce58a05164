/*
 * Posts a multipart request for relevant layers, optionally with a JPEG image and the device's
 * coordinates. It turns the reply into a LayerListResponse, with the upload reported through the
 * progress listener. A branding response header also switches the player's SDK flag. I/O failures
 * yield a response with code -2, and unparseable JSON yields code -3.
 */
package com.pelvalia.request;

import android.location.Location;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvalia.data.ProgressListener;
import com.pelvalia.data.ProgressMultipartEntity;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.HttpClientHelper;

public class LayerListRequest extends BaseLoader {
	static final String TAG = LayerListRequest.class.getSimpleName();
	
	private String imagePath;
	private Location location;
	private ProgressListener progressListener;
	
	public LayerListRequest(String imagePath, Location location,ProgressListener progressListener) {
		this.imagePath = imagePath;
		this.location = location;
		this.progressListener = progressListener;
	}

	@Override
	protected Response createResponse() {
		return request();
	}
	
	protected LayerListResponse request() {
		LayerListResponse response = null;
		try { 
		
			Map<String, String> params = new HashMap<String, String>();
			// Coordinates are sent only when a location is known, cast to float, which keeps about
			// seven significant digits.
			if (location != null) {
				params.put("lat", String.valueOf((float) location.getLatitude()));
				params.put("lon", String.valueOf((float) location.getLongitude()));
			}
			String url = buildUrlWithParams("/api/layer/list/relevant/visual/all/", params);
			
			MultipartEntity multipartEntity = new ProgressMultipartEntity(progressListener);
	         
	        // The image part is added only for a non-empty path to an existing file; otherwise the
	        // body carries no image.
	        if (!TextUtils.isEmpty(imagePath)) {
	        	File imgFile = new File(imagePath);
	        	if (imgFile.exists()) {
	        		FileBody bin = new FileBody(imgFile, "image/jpeg");
	        		multipartEntity.addPart("image", bin);
	        	}
	        }

			HttpPost method = new HttpPost(url);
	        method.setEntity(multipartEntity);
	         
			HttpHost host = new HttpHost(PlayerConfig.getInstance().getServerHost());
			HttpResponse httpResponse = HttpClientHelper.execute(host, method);
			String responseText = HttpClientHelper.readBody(url.toString(), httpResponse);
			Header[] headers =  httpResponse.getHeaders("LayarPlayer-Branding");
			// Only the first branding header counts; the flag is disabled only for no-watermark,
			// so a missing header enables it.
			if (headers.length > 0 && "no-watermark".equals(headers[0].getValue())) {
				PlayerConfig.getInstance().setSdkEnabled(false);
			} else {
				PlayerConfig.getInstance().setSdkEnabled(true);
			}
			
			JSONObject reader = new JSONObject(responseText);
			response = new LayerListResponse(reader);
		} catch (IOException e) {
			response = new LayerListResponse(-2);
		} catch (JSONException e) {
			response = new LayerListResponse(-3);
		}
			
	    return response;
	}

}

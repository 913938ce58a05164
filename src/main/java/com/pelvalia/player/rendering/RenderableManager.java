/*
 * Turns image URLs, POIs and QR codes into native-backed renderables and hands them to targets.
 * URL content goes through requestRenderable: a weakly cached renderable is delivered at once;
 * otherwise the target joins a pending set for that URL, and only the first request for a URL
 * starts a load through the CacheManager with a RenderableLoader. Most QR codes become 220-pixel
 * bitmap cards inflated from layouts. The throbber, no-content and unsupported placeholders are
 * built lazily. resetRenderables resets them along with the live cached renderables, and
 * clearCache drops them all.
 */
package com.pelvalia.player.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelvalia.core.PoiIconFactory;
import com.pelvalia.core.media.MediaKind;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.data.POI;
import com.pelvalia.data.cache.CacheManager;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;
import com.pelvalia.player.rendering.renderable.VideoRenderable;
import com.pelvalia.player.rendering.renderable.WebRenderable;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.POINode;
import com.pelvalia.player.scenegraph.QRCodeNode;
import com.pelvalia.player.vision.qrcode.QRCodeType;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.ViewSnapshot;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RenderableManager
{
    private static final String TAG = RenderableManager.class.getSimpleName();
    /**
     * Used for default icon colours and server image paths; null until setLayer is called.
     */
    private Layer20 layer;
    /**
     * URL to the targets waiting for it; a key's presence marks a load as started, and
     * requestRenderable locks this map.
     */
    Map<String, Set<PendingRenderable>> pendingRequests;
    /**
     * Weak references, so a renderable can be collected once nothing else holds it; a collected
     * entry reads as a miss.
     */
    Map<String, WeakReference<TouchHandler>> cache;
    private Context context;
    private Handler handler;
    private CacheManager resourceLoader;
    GenericShaderManager shaderManager;
    private TouchHandler unsupportedRenderable;
    private TouchHandler noContentRenderable;
    private ThrobberRenderable throbberRenderable;
    
    public RenderableManager(Context context, CacheManager resourceLoader, GenericShaderManager shaderManager) {
        this.context = context;
        // Bound to the looper of the constructing thread; it is handed to each WebRenderable.
        this.handler = new Handler();
        this.resourceLoader = resourceLoader;
        this.shaderManager = shaderManager;
        cache = new HashMap<String, WeakReference<TouchHandler>>();
        pendingRequests = new HashMap<String, Set<PendingRenderable>>();
    }
    
    public static native TouchHandler createBitmapRenderable(Bitmap bitmap, GenericShaderManager shaderManager, boolean yFlip, float xd, float yd);
    public static native TouchHandler createGIFRenderable(String gifPath, GenericShaderManager shaderManager);
    public static native TouchHandler createModelRenderable(String modelPath, GenericShaderManager shaderManager);
    public static native TouchHandler createTextureRenderable(String texturePath, GenericShaderManager shaderManager, boolean yFlip, float xd, float yd);
    
    /**
     * Unflipped, with xd and yd of 0.
     */
    public static TouchHandler wrapBitmap(Bitmap bitmap, GenericShaderManager shaderManager) {
        return createBitmapRenderable(bitmap, shaderManager, false, 0f, 0f);
    }
    
    public static TouchHandler wrapBitmap(Bitmap bitmap, GenericShaderManager shaderManager, boolean yFlip) {
        return createBitmapRenderable(bitmap, shaderManager, yFlip, 0f, 0f);
    }
    
    /**
     * Returns null both for an unknown URL and for one whose renderable has been collected.
     */
    private TouchHandler getCachedRenderable(String url) {
        WeakReference<TouchHandler> ref = cache.get(url);
        TouchHandler renderable = null;

        if (ref != null) {
            renderable = ref.get();
        }

        return renderable;
    }

    public static TouchHandler createTexture(String texturePath, GenericShaderManager shaderManager, float xd, float yd) {
        return createTextureRenderable(texturePath, shaderManager, false, xd, yd);
    }
    
    /**
     * Inflates the QR card layout with a LinearLayout parent for its layout params, without
     * attaching it. A zero icon or title id leaves that view untouched, and so does null content.
     * The view is then measured and laid out at exactly 220x220 and drawn into an ARGB_8888 bitmap
     * of the same size.
     */
    private static Bitmap createTitledQrBitmap(Context context, int iconResId, int titleResId, String content) {
        LinearLayout layout = new LinearLayout(context);

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layar_view_qrcode_template, layout, false);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        if (titleResId != 0) {
            title.setText(titleResId);
        }

        TextView text = (TextView) view.findViewById(R.id.text);
        if (content != null) {
            text.setText(content);
        }

        int size = 220;
        view.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Same 220x220 render as the titled card, with only the text view filled in.
     */
    private static Bitmap createPlainQrBitmap(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layar_view_qrcode_plaintext, layout, false);

        TextView textView = (TextView) view.findViewById(R.id.text);
        if (text != null) {
            textView.setText(text);
        }

        int size = 220;
        view.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }
    
    private String buildImageUrl(String layerId, int imageId, String type) {
        String server = PlayerConfig.getInstance().getServerHost();
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(server);
        builder.append("/images/");
        builder.append(layerId);
        builder.append("/ciw/");
        builder.append(imageId);
        builder.append("/");
        builder.append(type);
        builder.append("_high.png");
        return builder.toString();
    }

    private void requestRenderable(final String url, final MediaKind kind, final RenderableTarget target) {
        requestRenderable(url, kind, target, 0, 0f, 0f);
    }

    private void requestRenderable(final String url, final MediaKind kind, final RenderableTarget target, float width, float height) {
        requestRenderable(url, kind, target, 0, width, height);
    }

    /**
     * The cache check, delivery and pending registration all happen under the pendingRequests
     * lock, so two requests for one URL cannot both start a load.
     */
    private void requestRenderable(final String url, final MediaKind kind, final RenderableTarget target, final int renderableId, float xd, float yd) {
        
        synchronized (pendingRequests) {
            TouchHandler renderable = getCachedRenderable(url);
            if(url == "default_icon_url") {
                // The default icon keys get a freshly generated icon in the layer's colours, which
                // replaces any earlier cache entry; this needs a layer to be set.
                renderable = createBitmapRenderable(PoiIconFactory.createPoiIcon(context, 0, layer.getInnerColor(), 0xffffffff), shaderManager, false, xd, yd);
                cache.put(url, new WeakReference<TouchHandler>(renderable));
            } else if(url == "default_focus_url") {
                renderable = createBitmapRenderable(PoiIconFactory.createPoiIcon(context, 0, layer.getBannerBgColor(), 0xffffffff), shaderManager, false, xd, yd);
                cache.put(url, new WeakReference<TouchHandler>(renderable));
            }
            boolean pendingAlready = pendingRequests.containsKey(url);

            // A cache hit is delivered right away, even while other targets for the URL are still
            // pending.
            if (renderable != null) {
                target.setRenderable(renderableId, renderable);
            } else if (pendingAlready) {
                Set<PendingRenderable> set = pendingRequests.get(url);
                set.add(new PendingRenderable(target, renderableId));
            } else {
                Set<PendingRenderable> set = new HashSet<PendingRenderable>();
                set.add(new PendingRenderable(target, renderableId));
                pendingRequests.put(url, set);
                // Only the first request for a URL starts a load; later ones join the set above.
                resourceLoader.load(url, new RenderableLoader(this, kind, xd, yd));
            }
        }
    }

    /**
     * One throbber is created lazily and shared by every caller until clearCache.
     */
    public TouchHandler getThrobberRenderable() {
        if (throbberRenderable == null) {
            throbberRenderable = new ThrobberRenderable(this.context, shaderManager);
        }
        return throbberRenderable;
    }

    private static String getQueryId(String content) {
        Uri uri = Uri.parse(content);
        String id = uri.getQueryParameter("id");
        if (id == null) id = uri.getQueryParameter("q");
        if (id == null) id = "";
        return id;
    }

    private static String extractLayarName(String content) {
        String tag = "";
        if (content.startsWith("layar://")) {
            tag = "layar://";
        } else if (content.startsWith("http://m.player.example/open/")) {
            tag = "http://m.player.example/open/";
        }

        String name;
        int index = content.indexOf("?");
        if (index >= 0) {
            name = content.substring(tag.length(), index);
        } else {
            name = content.substring(tag.length());
        }

        return name;
    }

    /**
     * Uri.getHost returns null for content without a host, and the card then leaves its text
     * untouched.
     */
    private static String getUriHost(String content) {
        Uri uri = Uri.parse(content);
        return uri.getHost();
    }

    /**
     * An FN line sets the name wherever it appears; an N line is used only while the name is still
     * empty, so "N:Doe;John" gives "John Doe".
     */
    private static String parseVcardName(String content) {
        String name = "";

        String[] lines = content.split("\n");
        for (String line : lines) {
            if (line.startsWith("FN:")) {
                name = line.substring(3);
            }

            if ("".equals(name)) {
                if (line.startsWith("N:")) {
                    String[] values = line.substring(2).split(";");
                    if (values.length > 1) {
                        name = values[1] + " " + values[0];
                    } else {
                        name = values[0];
                    }
                }
            }
        }

        return name;
    }

    private static String parseEmailAddress(String content) {
        String e = content.substring(content.indexOf(":") + 1);
        if (e.indexOf("?") >= 0) {
            e = e.substring(0, e.indexOf("?"));
        }
        return e;
    }
    
    /**
     * Only the second colon-separated field is kept: "tel:12345" gives "12345", "smsto:123:hi"
     * gives "123", and content with no colon gives "".
     */
    private static String parseNumberField(String content) {
        String[] parts = content.split(":");
        return (parts.length > 1) ? parts[1] : "";
    }

    public void setLayer(Layer20 layer) {
        this.layer = layer;
    }

    /**
     * A null URL is ignored; width and height become xd and yd of the request with id 0.
     */
    public void setImageRenderable(JNINode node, String url, float width, float height) {
        if (url == null) {
            return;
        }
        Log.d(TAG, "setRenderable: " + url);
        requestRenderable(url, MediaKind.IMAGE, new NodeRenderableSlot(this, node), width, height);
    }

    public void applyPoiRenderable(POINode poiNode) {
        final POI poi = poiNode.getPoi();
        
        if (poi.poiObject == null) {
            String iconUrl = poi.imageUrl;
            String focusUrl = null;
            // Without an explicit image URL, the layer's server images are used when the type is
            // positive; otherwise generated default icons are used. If no layer is set, nothing is
            // requested.
            if ((iconUrl == null) && (layer != null)) {
                if(poi.type > 0) {
                    iconUrl = buildImageUrl(layer.getName(), poi.type, "inner");
                    focusUrl = buildImageUrl(layer.getName(), poi.type, "focus");
                } else {
                    iconUrl = "default_icon_url";
                    focusUrl = "default_focus_url";
                }
            }
            if (iconUrl != null) {
                // The icon goes to the POI node as renderable id 0, and the focus image below as
                // id 1.
                requestRenderable(iconUrl, MediaKind.ICON, poiNode);
            }
            if (focusUrl != null) {
                requestRenderable(focusUrl, MediaKind.ICON, poiNode, 1, 0f, 0f);
            }
        } else {
            String mimeType = poi.poiObject.mimeType;
            MediaKind kind = MediaKind.fromMimeType(mimeType);
            if (kind == null) {
                // A MIME type that MediaKind does not recognise shows the unsupported placeholder.
                poiNode.setRenderable(getUnsupportedRenderable());
            } else {
                switch (kind) {
                case MODEL:
                case IMAGE:
                case GIF:
                    // The throbber is set first; the requested content is then delivered to the
                    // same node with id 0, at once on a cache hit.
                    poiNode.setRenderable(getThrobberRenderable());
                    requestRenderable(poi.poiObject.url, kind, poiNode);
                    break;
                case VIDEO:
                    final VideoRenderable videoRenderable = new VideoRenderable(
                            this.context, poi,
                            poi.poiObject.url, this.shaderManager);

                    String imageStillUrl = poi.poiObject.previewImage;

                    if (imageStillUrl != null) {
                        // The preview still is delivered to the video renderable as id 1, not to
                        // the node.
                        requestRenderable(imageStillUrl, MediaKind.IMAGE, videoRenderable, 1, 0f, 0f);
                    }

                    poiNode.setRenderable(videoRenderable);

                    break;
                case HTML:
                    // The web renderable gets the shared throbber.
                    poiNode.setRenderable(new WebRenderable(this.context, this.handler, poi,
                            this.shaderManager, getThrobberRenderable()));
                    break;
                }
            }
        }
    }

    public void applyQrRenderable(QRCodeNode qrCodeNode) {
        TouchHandler qrRenderable = null;
        // Cards are drawn at 1.4; model and GIF content reset this to 1.0.
        float scale = 1.4f;

        // The code's content picks the card icon, title and text; each parse helper above supplies
        // the text for its type.
        switch (QRCodeType.fromContent(qrCodeNode.getCode())) {
        case AUDIO:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_audio,
                    R.string.qrcode_audio, context.getString(R.string.qrcode_audio_text)), shaderManager);
            break;

        case EMAIL:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_email,
                    R.string.qrcode_email, parseEmailAddress(qrCodeNode.getCode())), shaderManager);
            break;

        case GEO:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_geo,
                    R.string.qrcode_geo, context.getString(R.string.qrcode_geo_text)), shaderManager);
            break;

        case L3D:
            // For model and GIF codes qrRenderable stays null; the content reaches the node at once
            // from the cache, or later through the pending request.
            requestRenderable(qrCodeNode.getCode(), MediaKind.MODEL, qrCodeNode);
            scale = 1.0f;
            break;

        case LAYAR:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_layar,
                    R.string.qrcode_layer, extractLayarName(qrCodeNode.getCode())), shaderManager);
            break;

        case LINK:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_web,
                    R.string.qrcode_web, getUriHost(qrCodeNode.getCode())), shaderManager);
            break;

        case MARKET:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context,
                            R.drawable.layar_qrcode_icon_googleplay, R.string.qrcode_googleplay,
                            getQueryId(qrCodeNode.getCode())), shaderManager);
            break;

        case GIF:
            requestRenderable(qrCodeNode.getCode(), MediaKind.GIF, qrCodeNode);
            scale = 1.0f;
            break;

        case SMS:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_sms,
                    R.string.qrcode_sms, parseNumberField(qrCodeNode.getCode())), shaderManager);
            break;

        case TEL:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_tel,
                    R.string.qrcode_tel, parseNumberField(qrCodeNode.getCode())), shaderManager);
            break;

        case TEXT:
            qrRenderable = wrapBitmap(createPlainQrBitmap(context, qrCodeNode.getCode()), shaderManager);
            break;

        case UNKNOWN:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_unknown,
                    R.string.qrcode_unknown, qrCodeNode.getCode()), shaderManager);
            break;

        case VCARD:
            qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_vcard,
                            R.string.qrcode_vcard, parseVcardName(qrCodeNode.getCode())), shaderManager);
            break;

        case VIDEO:
            new POI.POIObject().url = qrCodeNode.getCode();
            // A playable video renderable is used only on SDK 14 or newer and off the flagged
            // devices; otherwise a video card is shown.
            if (Build.VERSION.SDK_INT >= 14 && !DeviceQuirks.isOrangeAz210OrBlackBerry) {
                qrRenderable = new VideoRenderable(this.context, null, qrCodeNode.getCode(),
                        this.shaderManager);
            } else {
                qrRenderable = wrapBitmap(createTitledQrBitmap(context, R.drawable.layar_qrcode_icon_video,
                        R.string.qrcode_video, this.context.getResources().getString(R.string.qrcode_video_text)),
                        shaderManager);
            }
            break;

        default:
            break;
        }

        // A null qrRenderable (model and GIF codes, or a type not matched above) is not set, so it
        // cannot replace content that the request has already delivered; a new node has none.
        if (qrRenderable != null) {
            qrCodeNode.setRenderable(qrRenderable);
        }
        // The scale is applied in every case, including when no renderable was set here.
        qrCodeNode.setScale(scale);
    }

    public TouchHandler getNoContentRenderable() {
        if (noContentRenderable == null) {
            // Built once from a layout rendered at 320x320, then reused.
            Bitmap bitmap = ViewSnapshot.renderViewToBitmap(context, R.layout.layar_view_vision_no_content, 320, 320);            
            noContentRenderable = wrapBitmap(bitmap, shaderManager);
        }
        return noContentRenderable;
    }

    public TouchHandler getUnsupportedRenderable() {
        if (unsupportedRenderable == null) {
            // Built once from a layout rendered at 320x320, then reused.
            Bitmap bitmap = ViewSnapshot.renderViewToBitmap(this.context, R.layout.layar_view_unsupported_content, 320, 320);
            unsupportedRenderable = wrapBitmap(bitmap, shaderManager);
        }
        return unsupportedRenderable;
    }
    
    /**
     * Resets the placeholders that exist and each cached renderable still alive; collected entries
     * are skipped.
     */
    public void resetRenderables() {
        if (throbberRenderable != null) {
            throbberRenderable.reset();
        }

        if (noContentRenderable != null) {
            noContentRenderable.reset();
        }

        if (unsupportedRenderable != null) {
            unsupportedRenderable.reset();
        }

        for (WeakReference<TouchHandler> renderable : cache.values()) {

            TouchHandler cached = renderable.get();
            if (cached != null) {
                cached.reset();
            }
        }
    }
    
    /**
     * Later getters rebuild the placeholders, and later requests miss the cache; pendingRequests
     * is left as is.
     */
    public void clearCache() {
        cache.clear();
        throbberRenderable = null;
        noContentRenderable = null;
        unsupportedRenderable = null;
    }
}

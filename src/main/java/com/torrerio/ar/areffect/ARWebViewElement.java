/*
 * Places a web page in the AR scene as a view renderable on this element's anchor node.
 * loadModel(String) records the uri and inflates a configured layout that holds a WebView and
 * navigation buttons. loadModel(int) needs a uri set beforehand and inflates a layout whose root
 * is itself the WebView. Both builds finish asynchronously: the callback attaches the renderable,
 * loads the recorded uri and sets the load flag, so the shadow accessors work only after loading
 * completes.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.rendering.ViewRenderable;
import com.torrerio.ar.areffect.config.ResourceConfig;

public class ARWebViewElement extends ARViewElement {

    /**
     * Assigned only in attachRenderable once a build completes; null until then.
     */
    private ViewRenderable viewRenderable;

    private Context context;

    public ARWebViewElement(Context context) {
        super(context);
        elementType = ElementType.ARWEBVIEW;
        this.context = context;
    }

    /**
     * 加载默认 WebView。正常加载 HTML 5 网页。
     * <p>
     * Load default WebView. Load the HTML 5 page.
     *
     * @param uri 网络 url 或者是 assets 下的，HTML 5 的相对路径。<br/>Network Url or html 5 page in assets.
     */
    public void loadModel(String uri) {
        setSourceName(uri);

        // The build is asynchronous, so the page starts loading only when setViewRenderable runs
        // after the future completes.
        ViewRenderable.builder()
                .setView(context, ResourceConfig.getInstance(context).getArDefaultWebView())
                .build()
                .thenAccept(renderable -> setViewRenderable(renderable));
    }

    private void setViewRenderable(ViewRenderable renderable) {
        // Must run first, because it assigns viewRenderable, which the next line reads.
        attachRenderable(renderable);

        View view = viewRenderable.getView();
        final WebView webView = view.findViewById(ResourceConfig.getInstance(context).getArEffectWebViewDefault());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getSourceName());
        // Each navigation request is passed to loadUrl on this same WebView before the default
        // result is returned.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        view.findViewById(ResourceConfig.getInstance(context).getArEffectWebViewBackBtn()).setOnClickListener(v -> webView.goBack());
        view.findViewById(ResourceConfig.getInstance(context).getArEffectWebViewForwardBtn()).setOnClickListener(v -> webView.goForward());
        view.findViewById(ResourceConfig.getInstance(context).getArEffectWebViewRefreshBtn()).setOnClickListener(v -> webView.reload());
        // Close clears the cache, including disk files, and disables the anchor node, which hides
        // the element without detaching its renderable.
        view.findViewById(ResourceConfig.getInstance(context).getArEffectWebViewCloseBtn()).setOnClickListener(v -> {
            webView.clearCache(true);
            getAnchorNode().setEnabled(false);

        });
        // Home reads getSourceName at click time, so a later setWebUri changes the page it returns
        // to.
        view.findViewById(ResourceConfig.getInstance(context).getArEffectWebViewHomeBtn()).setOnClickListener(v -> webView.loadUrl(getSourceName()));

        // Raised only after the page and every button listener are set up.
        setLoadFlag(true);
    }

    @Override
    public ViewRenderable getViewRenderable() {
        return viewRenderable;
    }

    /**
     * 获取网页资源地址。
     * <p>
     * Get the uri of web resource.
     *
     * @return uri 资源地址。<br/>Uri of web resource.
     */
    public String getWebUri() {
        return getSourceName();
    }

    /**
     * 设定网页资源地址。比如网络地址或者是 assets下的内置地址。
     * <p>
     * Set the uri of web resource.Network or assets uri.
     *
     * @param uri 资源地址 <br/> Uri of web resource
     */
    public void setWebUri(String uri) {
        // Only records the uri; an already loaded page is not reloaded until loadModel or the Home
        // button runs.
        setSourceName(uri);
    }

    /**
     * 加载自定义网页。
     * 网页内容中，可以有 js 脚本，用户交互可以连接到 3D 对象，从而实现更加复杂的显示和操作模式。
     *
     * @param modelResId 自定义网页。布局文件的根视图必须是一个 WebView。
     */
    @Override
    public void loadModel(int modelResId) {
        // Precondition: a uri must be set through setWebUri first; a null uri throws
        // NullPointerException here, before any build starts.
        if (getSourceName() == null || getSourceName() == "") {
            throw new NullPointerException("WebUri is null.");
        }
        setModelResId(modelResId);

        ViewRenderable.builder()
                .setView(context, modelResId)
                .build()
                .thenAccept(r -> setupSimpleWebView(r));
    }

    private void setupSimpleWebView(ViewRenderable renderable) {
        attachRenderable(renderable);

        // The layout root must be a WebView; any other root makes this cast throw inside the
        // completion callback.
        WebView webView = (WebView) renderable.getView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getSourceName());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        setLoadFlag(true);
    }

    /**
     * Every new renderable starts with shadows off and replaces whatever renderable the anchor
     * node held.
     */
    private void attachRenderable(ViewRenderable renderable) {
        viewRenderable = renderable;
        viewRenderable.setShadowCaster(false);
        viewRenderable.setShadowReceiver(false);
        AnchorNode anchorNode = getAnchorNode();
        anchorNode.setRenderable(viewRenderable);
        setAnchorNode(anchorNode);
    }

    @Override
    public void setShadowCaster(boolean newValue) {
        // Delegates to the current renderable, so it needs a completed load; before that
        // viewRenderable is null.
        viewRenderable.setShadowCaster(newValue);
    }

    @Override
    public void setShadowReceiver(boolean newValue) {
        viewRenderable.setShadowReceiver(newValue);
    }

    @Override
    public boolean isShadowCaster() {
        return viewRenderable.isShadowCaster();
    }

    @Override
    public boolean isShdowReceiver() {
        return viewRenderable.isShadowReceiver();
    }
}

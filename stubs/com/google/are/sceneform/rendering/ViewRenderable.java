// Stand-in for the forked scene-graph renderer's ViewRenderable: inflates its layout (or takes its View) and
// keeps it; its collision Box is the view's measured size (its layout size where it has one) at 250 dp a metre, with the origin at the
// bottom centre.
package com.google.are.sceneform.rendering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.are.sceneform.collision.Box;
import com.google.are.sceneform.math.Vector3;

import java.util.concurrent.CompletableFuture;

public class ViewRenderable extends Renderable {
    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum VerticalAlignment { BOTTOM, CENTER, TOP }

    /** The view's size, in dp, that makes one metre. */
    public static final float DP_PER_METER = 250f;

    private final View view;

    private ViewRenderable(View view) {
        this.view = view;
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(spec(params == null ? -1 : params.width), spec(params == null ? -1 : params.height));
        float density = view.getResources().getDisplayMetrics().density;
        float width = view.getMeasuredWidth() / density / DP_PER_METER;
        float height = view.getMeasuredHeight() / density / DP_PER_METER;
        setCollisionShape(new Box(new Vector3(width, height, 0), new Vector3(0, height / 2, 0)));
    }

    /** Exactly a size the layout parameters give, else as large as the view wants. */
    private static int spec(int size) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    public View getView() {
        return view;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private int layoutResId;
        private View view;

        public Builder setView(Context context, int layoutResId) {
            this.context = context;
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setView(Context context, View view) {
            this.context = context;
            this.view = view;
            return this;
        }

        public Builder setHorizontalAlignment(HorizontalAlignment alignment) {
            return this;
        }

        public Builder setVerticalAlignment(VerticalAlignment alignment) {
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            try {
                View built = view != null ? view : LayoutInflater.from(context).inflate(layoutResId, null);
                return CompletableFuture.completedFuture(new ViewRenderable(built));
            } catch (Exception e) {
                return Sources.failed(e);
            }
        }
    }
}

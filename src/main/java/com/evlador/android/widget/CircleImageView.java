/*
 * ImageView that draws its image clipped to a circle centred in the padded content area. onDraw
 * keeps a BitmapShader on the paint: a BitmapDrawable's own bitmap is used directly, while any
 * other drawable is first rendered into a reusable cache bitmap. Each frame the shader matrix is
 * rebuilt for a centre crop and one anti-aliased circle is painted with it, so the ImageView's own
 * drawing and scaleType are bypassed.
 */
package com.evlador.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 功能：圆形图片，把图片居中裁剪成圆形显示（圆心在中心，半径为宽高较小值的一半）
 */
public class CircleImageView extends ImageView {

	/**
	 * Anti-aliasing smooths the circle's edge; its shader is swapped by setShaderBitmap.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	/** 着色器当前使用的位图 */
	private Bitmap shaderBitmap;
	/** 非位图图片的绘制缓存 */
	private Bitmap cacheBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// Content size excluding padding; a view not yet laid out has nothing to draw.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (drawable instanceof BitmapDrawable) {
			// 位图图片直接用作着色器，图片变化时重新生成
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Identity check, so the shader is rebuilt only when a different bitmap is set, not on
			// every frame.
			if (bitmap != shaderBitmap) {
				setShaderBitmap(bitmap);
			}
		} else {
			// 其他图片（可能有动画或状态变化）每次重画到缓存位图上
			if (!drawIntoCache(drawable, width, height)) {
				return;
			}
		}
		// Stays null when the BitmapDrawable has no bitmap.
		if (shaderBitmap == null) {
			return;
		}

		// 居中裁剪：图片按较大比例缩放后铺满内容区
		int bw = shaderBitmap.getWidth();
		int bh = shaderBitmap.getHeight();
		// The larger ratio makes the image cover the whole area, e.g. a 200x100 bitmap in 100x80
		// gives max(0.5, 0.8) = 0.8, so 160x80, shifted left by (100 - 160) / 2 = -30.
		float scale = Math.max(width / (float) bw, height / (float) bh);
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft() + (width - bw * scale) / 2f,
				getPaddingTop() + (height - bh * scale) / 2f);
		// The shader is non-null here because setShaderBitmap installs one whenever shaderBitmap
		// is non-null.
		paint.getShader().setLocalMatrix(shaderMatrix);

		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// Radius is half the shorter side, so the circle fits inside the padded area.
		canvas.drawCircle(cx, cy, Math.min(width, height) / 2f, paint);
	}

	private void setShaderBitmap(Bitmap bitmap) {
		shaderBitmap = bitmap;
		paint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
	}

	/**
	 * 把非位图图片按自身大小（没有大小时按控件大小）画到缓存位图上
	 */
	private boolean drawIntoCache(Drawable drawable, int width, int height) {
		// Drawables without a size, such as colors, report -1 and fall back to the view's content
		// size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// The cache is reused while the size matches and reallocated otherwise; on allocation
		// failure the frame is skipped.
		if (cacheBitmap == null || cacheBitmap.getWidth() != w || cacheBitmap.getHeight() != h) {
			try {
				cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				cacheBitmap = null;
				return false;
			}
		}
		// Clears the previous frame so transparent areas don't keep old pixels.
		cacheBitmap.eraseColor(0);
		// Bounds are saved and restored because the ImageView positions the same drawable with its
		// own bounds.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(cacheBitmap));
		drawable.setBounds(bounds);
		// Only a newly allocated cache needs a new shader; a reused one is redrawn in place.
		if (shaderBitmap != cacheBitmap) {
			setShaderBitmap(cacheBitmap);
		}
		return true;
	}
}

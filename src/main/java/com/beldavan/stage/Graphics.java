/*
 * Wraps an Android SurfaceView surface for the game: it loads every image once, measures the
 * display, and derives a game area and scale ratios against a 480 by 854 reference. Draw calls
 * paint onto the Canvas taken by lock() and shown by unlock(), so each frame must run lock, then
 * the draw calls, then unlock. Images are drawn by ImageRegister index, while text and shapes
 * share one Paint.
 */
package com.beldavan.stage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class Graphics extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	
	// 変数
	private Canvas canvas; // キャンバス
	private SurfaceHolder holder; // キャンバスのホルダー
	private Context context; // コンテキスト
	private Drawable[] image; // 画像
	private Paint paint; // ペイント
	
	// 変数
	public static final float XPERIA_WIDTH = 480; // XPeriaの解像度
	public static final float XPERIA_HEIGHT = 854;
	private float disp_width; // 画面サイズ
	private float disp_height;
	public static final float GAME_RATIO_WIDTH = 1f; // ゲームサイズ / 画面サイズ（幅）
	public static final float GAME_RATIO_HEIGHT = 0.9f; // ゲームサイズ / 画面サイズ（高さ）
	private float game_width;
	private float game_height;
	/**
	 * Objects sized for the 480 by 854 reference are multiplied by these ratios; a 720 by 1280
	 * display gives about 1.5 for both.
	 */
	private float ratio_width; // 画面サイズ / XPeriaの解像度
	private float ratio_height;
	
	// コンストラクタ
	public Graphics(SurfaceHolder holder, Context context) {
		super(context);
		this.context = context;
		this.holder = holder;
		paint = new Paint();
		paint.setAntiAlias(true);
		// The image array is fixed here, so every drawImage id must be an ImageRegister index
		// below MAX.
		image = new ImageRegister(context).getImage();
		// Order matters: game size and ratios are computed from the display size set just before.
		getDisplaySize();
		getGameSize();
		getDisplayRatio();
	}
	
	// 画面のサイズを取得
	public void getDisplaySize() {
		Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		setDispWidth(disp.getWidth());
		setDispHeight(disp.getHeight());
	}
	
	// ゲーム内のサイズを取得
	public void getGameSize() {
		setGameWidth(getDispWidth() * GAME_RATIO_WIDTH);
		// The game area uses the full width but 0.9 of the height; on an 854-pixel display that is
		// about 768.6.
		setGameHeight(getDispHeight() * GAME_RATIO_HEIGHT);
	}
	
	// 画面のサイズ / 基準解像度を取得
	public void getDisplayRatio() {
		// Reads the display again, so the ratios come from current sizes even when this is called
		// on its own.
		getDisplaySize();
		setRatioWidth(getDispWidth() / XPERIA_WIDTH); // XPeriaを基準とする
		setRatioHeight(getDispHeight() / XPERIA_HEIGHT);
	}
	
	// イメージの描画
	public void drawImage(int id, int left, int top, int width, int height) {
		// Callers pass left, top and size; these are turned into the right and bottom edges that
		// Drawable bounds expect.
		image[id].setBounds(left, top, left + width, top + height);
		image[id].draw(canvas);
	}
	
	// イメージの描画
	public void drawAlpha(int id, int left, int top, int width, int height, int alpha) {
		image[id].setBounds(left, top, left + width, top + height);
		// The alpha stays set on this Drawable, so later drawImage calls for the same id also draw
		// with it.
		image[id].setAlpha(alpha);
		image[id].draw(canvas);
	}
	
	// 画像のフェード
	public void fade(int alpha) {
		for (int i = 0; i < image.length; i++) {
			// Sets one alpha on every loaded image, replacing any alpha left behind by drawAlpha.
			image[i].setAlpha(alpha);
		}
	}
	
	// 文字列の描画
	public void drawString(String string, int x, int y, int font_size, int color) {
		// Text size and color stay on the shared Paint, and the fill or stroke style last set by a
		// square call also applies to this text.
		paint.setTextSize(font_size);
		paint.setColor(color);
		canvas.drawText(string, x, y, paint);
	}
	
	// 四角形を描く
	public void drawSquare(int left, int top, int width, int height, int color, boolean fill) {
		// 基本設定
		paint.setColor(color);
		
		if (fill == true) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		
		// 四角形を描く
		canvas.drawRect(new RectF(left, top, left + width, top + height), paint);
	}
	
	// 角丸四角形を描く
	public void drawRoundedSquare(int left, int top, int width, int height, float round, int color, boolean fill) {
		// 基本設定
		paint.setColor(color);
		
		if (fill == true) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		
		// 四角形を描く
		canvas.drawRoundRect(new RectF(left, top, left + width, top + height), round, round, paint);
	}
	
	// キャンバスをロック
	public void lock() {
		// Every draw method uses this canvas, so they work only between lock() and unlock();
		// lockCanvas returns null when the surface can't be drawn on.
		canvas = holder.lockCanvas(); // キャンバスをロック
	}
	
	// キャンバスをアンロック
	public void unlock() {
		holder.unlockCanvasAndPost(canvas); // キャンバスをアンロック
	}
	
	// 色をセット
	public void setcolor(int color) {
		paint.setColor(color);
	}
	
	// フォントサイズをセット
	public void setfontsize(int fontsize) {
		paint.setTextSize(fontsize);
	}
	
	// 文字列の幅を取得
	public int stringwidth(String string) {
		// Measures with the shared Paint's current text size, so set the font size first.
		return (int) paint.measureText(string);
	}

	// サーフェイスを変更
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	// サーフェイスを作成
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	// サーフェイスを破壊
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	// ランを実行
	@Override
	public void run() {

	}

	// 画面の幅をセット
	public void setDispWidth(float disp_width) {
		this.disp_width = disp_width;
	}
	
	// 画面の幅を取得
	public float getDispWidth() {
		return disp_width;
	}
	
	// 画面の高さをセット
	public void setDispHeight(float disp_height) {
		this.disp_height = disp_height;
	}
	
	// 画面の高さを取得
	public float getDispHeight() {
		return disp_height;
	}
	
	// 幅の比率をセット
	public void setRatioWidth(float ratio_width) {
		this.ratio_width = ratio_width;
	}
	
	// 幅の比率を取得
	public float getRatioWidth() {
		return ratio_width;
	}
	
	// 高さの比率をセット
	public void setRatioHeight(float ratio_height) {
		this.ratio_height = ratio_height;
	}
	
	// 高さの比率を取得
	public float getRatioHeight() {
		return ratio_height;
	}

	public void setGameWidth(float game_width) {
		this.game_width = game_width;
	}

	public float getGameWidth() {
		return game_width;
	}

	public void setGameHeight(float game_height) {
		this.game_height = game_height;
	}

	public float getGameHeight() {
		return game_height;
	}
}

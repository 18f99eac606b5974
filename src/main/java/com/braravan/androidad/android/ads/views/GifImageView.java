/*
 * Animated GIF view: a stream or raw resource is read fully into memory, decoded by GifEngine, and
 * drawn frame by frame into a reusable ARGB_8888 bitmap that the ImageView shows. A
 * java.util.Timer runs a GifFrameTask every 1000/frameRate ms. handleMessage, the Handler callback
 * created in the constructor, draws on the thread that built the view. The loaders first stop the
 * current animation, then size the bitmap, load, adjust the rate and restart the timer.
 * stopAnimation and onDetachedFromWindow release the engine and the bitmap.
 */
package com.braravan.androidad.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.braravan.androidad.android.ads.GifEngine;
import com.braravan.androidad.android.ads.GifFrame;
import com.braravan.androidad.android.ads.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

/**
 * GIF显示控件
 * 
 */
public class GifImageView extends ImageView implements Handler.Callback {
	/**
	 * 帧频
	 */
	private float frameRate = 12.0F;
	/**
	 * 标志帧频是否已固定，不再计算
	 */
	private boolean rateFixed = false;
	// 帧计时器
	private Timer frameTimer;
	/**
	 * Bound to the looper of the thread that constructs the view. stopAnimation removes code 1
	 * messages from it.
	 */
	Handler handler;
	// GIF解码引擎
	private GifEngine engine;
	// 当前帧渲染图像
	private Bitmap frameBitmap;
	
	public GifImageView(Context context) {
		super(context);
		initHandler();
	}
	
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}
	
	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHandler();
	}
	
	private void decodeStream(InputStream stream) {
		// The stream is copied byte by byte into memory before decoding, and both streams are
		// closed in finally. On IOException the engine keeps its previous value, which is null
		// after stopAnimation.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		int b;
		try {
			while((b = stream.read()) != -1) {
				content.write(b);
			}
			engine = GifEngine.decode(content.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeStream(content);
			Utils.closeStream(stream);
		}
	}
	
	private void initHandler() {
		// 初始化Handler，只有Handler线程中才能更新UI，否则发生异常
		handler = new Handler(this);
	}
	
	/**
	 * 开启时钟
	 */
	private void startTimer() {
		// 如果帧率大于0，则以设置的帧率执行动画；否则，以100ms默认帧率执行
		int rate = frameRate != 0 ? (int) (1000.0/frameRate) : 100;
		
		// 通过计时器定时更新当前帧图片
		frameTimer = new Timer();
		// For example, 12 fps gives 83 ms because of int truncation, and 10 fps gives 100 ms. The
		// first run is immediate.
		frameTimer.schedule(new GifFrameTask(this), 0,rate);
	}
	
	/**
	 * 调整帧率。根据GIF文件本身设定帧率决定是否调整屏幕渲染帧率，以保证动画流畅。
	 */
	private void adjustFrameRate() {
		// 如果文件本身帧率低于设定值
		if(engine != null && engine.getCurrentFrame() != null) {
			// This only ever lowers the rate. A 40 ms delay is raised to 100 ms, giving 10 fps,
			// which replaces 12; a 250 ms delay gives 4 fps. So any decoded GIF ends up at 10 fps
			// or slower.
			GifFrame firstFrame = engine.getCurrentFrame();
			//根据单帧延时计算帧率
			int msPerFrame = firstFrame.getDelay();
			// 如果帧延时不超过100ms，以100ms为帧延时
			if(msPerFrame <= 100) msPerFrame = 100;
			float rate = 1000f / msPerFrame;
			if(rate < frameRate)
				frameRate = rate;
		}
	}
	
	/**
	 * 调整图片大小，使画图区域尽量填满控件
	 */
	private void resizeBitmap() {
		try {
			Rect rect = new Rect();
			getHitRect(rect);
			int width = rect.width();
			int height = rect.height();
			// With an engine, the bitmap takes the GIF's own size. Without one it takes the view's
			// hit rectangle, which is 0x0 before layout, and in that case nothing is created.
			if(engine != null) {
				width = engine.getWidth();
				height = engine.getHeight();
			}
			if(width > 0 && height > 0) {
				// 如果渲染图片已存在，先回收
				if(frameBitmap != null) {
					frameBitmap.recycle();
				}
				frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// 调整帧渲染图片到合适的比例
				Utils.setSuitableBitmap(GifImageView.this, frameBitmap);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 停止动画，包括停止响应事件及动画渲染、释放资源
	 */
	public final void stopAnimation() {
		// Queued frame messages are removed before the timer is cancelled, so none of them draws
		// after the stop. frameRate goes back to 12 for the next load. The engine is recycled, but
		// frameBitmap is kept.
		if(frameTimer != null) {
			handler.removeMessages(1);
			frameTimer.cancel();
			frameRate = 12.0F;
		}

		if(engine != null) {
			engine.recycle();
			engine = null;
		}
	}
	
	/**
	 * 根据资源Id设定动画
	 * @param id	动画资源Id
	 */
	public final void setGifResource(int id) {
		// Exceptions, such as openRawResource failing on an unknown id, are printed and leave the
		// view stopped. The first resizeBitmap uses the view size because the engine is null after
		// the stop; the second uses the GIF size.
		try {
			// 先停止动画
			stopAnimation();
			
			// 调整图片大小
			resizeBitmap();
			
			// 加载GIF图片
			decodeStream(getResources().openRawResource(id));

			adjustFrameRate();
			resizeBitmap();

			// 开启动画
			startTimer();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setFrameBitmap(Bitmap bitmap) {
		stopAnimation();
		
		// A null bitmap only stops the animation and keeps the old frame.
		if(bitmap != null) {
			if(frameBitmap != null && !frameBitmap.isRecycled()) {
				frameBitmap.recycle();
			}

			frameBitmap = bitmap;
			Utils.setSuitableBitmap(GifImageView.this, frameBitmap);
		}
	}
	
	public final void setEngine(GifEngine engine) {
		stopAnimation();
		
		resizeBitmap();
		
		// From here the view owns the engine passed in, and the next stopAnimation recycles it.
		this.engine = engine;

		adjustFrameRate();
		resizeBitmap();

		startTimer();
	}
	
	/**
	 * 根据流设定动画
	 * @param stream 动画流
	 */
	public final void setGifStream(InputStream stream) {
		try {
			stopAnimation();
			resizeBitmap();
			decodeStream(stream);
			adjustFrameRate();
			resizeBitmap();
			startTimer();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public final Bitmap getFrameBitmap() {
		return frameBitmap;
	}

	@Override
	public boolean handleMessage(Message msg) {
		GifEngine currentEngine = engine;
		try {
			// The frame is read before the engine advances, so each tick draws the frame that was
			// current before it.
			if(currentEngine != null) {
				// 获取当前帧
				GifFrame gifFrame = engine.getCurrentFrame();
				// 跳到下一帧
				engine.nextFrame();

				if(gifFrame != null) {
					// 帧图片如果已被回收，不再处理;另外，这个判断避免了在循环执行时未停止动画但已释放资源导致的异常
					if(gifFrame.getImage() == null || gifFrame.getImage().isRecycled())
						return false;
					
					// 确保图片已初始化，并已显式调整
					if(frameBitmap == null) {
						resizeBitmap();
					}
										
					if(frameBitmap != null) {
						// 按GIF文件坐标计算渲染图片坐标
						if(frameBitmap != null && engine != null && frameBitmap.getWidth() > 0 && frameBitmap.getHeight() > 0 && engine.getWidth() > 0 && engine.getHeight() > 0) {
							Canvas canvas = new Canvas();
							// 保证图片可编辑
							if(!frameBitmap.isMutable()) {
								// A Canvas can draw only into a mutable bitmap, so an immutable
								// one, such as one set through setFrameBitmap, is copied and the
								// original is recycled.
								Bitmap bitmap = frameBitmap;
								frameBitmap = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
								bitmap.recycle();
							}
							canvas.setBitmap(frameBitmap);
							
							float f1 = (float)frameBitmap.getWidth() * 1f / (float)frameBitmap.getHeight();
							float f2 = (float)engine.getWidth() * 1f / (float)engine.getHeight();
							int adjWidth = frameBitmap.getWidth();
							int adjHeight = frameBitmap.getHeight();
							// Letterboxing fits the GIF's aspect inside the bitmap. Example: a
							// 200x100 bitmap and a 100x100 GIF give f1=2 > f2=1, so the area is
							// 100x100, offset by 50 on x. A frame at left 10 then lands at
							// 10*100/100+50=60.
							if(f1 > f2) {
								adjHeight = frameBitmap.getHeight();
								adjWidth = Math.round(adjHeight * f2);
							} else {
								adjWidth = frameBitmap.getWidth();
								adjHeight = Math.round(adjWidth / f2);
							}
							
							// Multiplying before dividing keeps precision in the integer scaling.
							int left = gifFrame.getLeft() * adjWidth / engine.getWidth() + (frameBitmap.getWidth() - adjWidth) / 2;
							int top = gifFrame.getTop() * adjHeight / engine.getHeight() + (frameBitmap.getHeight() - adjHeight) / 2;
							// 图源矩形是全帧图片大小
							Rect srcRect = new Rect(0,0,gifFrame.getImage().getWidth(), gifFrame.getImage().getHeight());
							// 目标矩形是对原起始坐标进行归一化处理后的坐标+全图大小
							Rect dstRect = new Rect(left, top, left + gifFrame.getImage().getWidth() * adjWidth / engine.getWidth(), top + gifFrame.getImage().getHeight() * adjHeight / engine.getHeight());
							canvas.drawBitmap(gifFrame.getImage(), srcRect, dstRect, null);
							// 保存画布状态
							canvas.save();
						}
						
						setImageBitmap(frameBitmap);
					}

					// 如果之前未固定帧频，检查是否需要调整
					if(!rateFixed) {
						//根据单帧延时计算帧率
						int msPerFrame = gifFrame.getDelay();
						// 如果帧延时不超过100ms，以100ms为帧延时
						if(msPerFrame <= 100) msPerFrame = 100;
						// A later frame with a longer delay lowers the rate again and replaces the
						// timer. For example, a 500 ms frame takes the rate to 2 fps.
						float rate = 1000f / msPerFrame;
						if(rate < frameRate) {
							frameRate = rate;
							
							// 重启时钟
							frameTimer.cancel();
							startTimer();
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * View从窗体Detach时停止动画并释放资源。
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 停止动画渲染
		stopAnimation();
		
		// 回收资源
		if(frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
		}
		
		// Clearing the image after recycling keeps the ImageView from drawing a recycled bitmap.
		setImageBitmap(null);
	}
}

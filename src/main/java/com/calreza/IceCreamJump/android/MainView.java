/*
 * Connects the Java side of the game to the native library "ndksetup". The constructor sets
 * product flags and the file path, loads data, sizes the view, and feeds sprite set 0 and font
 * slot 2 from raw resources into native code. It then builds the game font and sets up the view.
 * Each update advances the native frame and reads its command array; when the upsell slot holds 2,
 * sprite set 1 and font slots 0 and 1 are loaded once and the store view is announced. draw passes
 * texture ids across and renders, and touches and tilt are forwarded as native calls.
 */
package com.calreza.IceCreamJump.android;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.braravan.androidad.fssample.R;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class MainView implements GameScene {
	/**
	 * Set once the extra assets are loaded; guards that one-time load and gates the store texture
	 * in draw.
	 */
	private boolean texturesLoaded = false;

	static {
		// Runs when the class is initialised, so the library is loaded before any native method
		// below can be called.
		System.loadLibrary("ndksetup");
	}

	public MainView() {
		// Passes noAds=true, lvl2=false, every other level false and 0.
		setProductFlags(true, false);
		// GameManager's state context must already be set before a MainView is built.
		setFilePath(GameManager.getInstance().state.context.getFilesDir().getAbsolutePath());
		basicLoadData();
		configureInstance();
		onResize();

		try {
			Resources res = GameManager.getInstance().state.context.getResources();
			InputStream in = res.openRawResource(R.raw.sprites_set0);
			// The whole resource is sized with available() and read in one call; a failure is
			// printed and construction carries on without that asset.
			int size = in.available();
			byte[] buffer=new byte[size];
			in.read(buffer); 
			in.close();
			addSpritesXML( new String(buffer) );
			// The lookup for set 0 is built after that set's XML has been added.
			buildSpriteLookup( 0 );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Resources res = GameManager.getInstance().state.context.getResources();
			InputStream in = res.openRawResource(R.raw.font_slot2);
			int size = in.available();
			byte[] buffer=new byte[size];
			in.read(buffer); 
			in.close();
			bitmapFontFromString(new String(buffer), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The font is made from fontConfig only after the font slots are filled; firstLoad and
		// setupView come last.
		makeGameFont(GameManager.getInstance().state.fontConfig);
		firstLoad();
		setupView();
	}

	private native void accelerometer(float x, float y, float z);

	private native void addSpritesXML(String xml);

	private native boolean backPressed();

	private native void basicLoadData();

	private native void bitmapFontFromString(String font, int slot);

	private native void buildSpriteLookup(int spriteSet);

	private native void configureInstance();

	private native void firstLoad();

	private native void frameRender();

	private native void frameUpdate(float delta);

	private native void getFrameOptions(int[] commands);

	private native void makeGameFont(float[] fontConfig);

	private native void nativeReturnFromBackground();

	private native void nativeUpdateProduct(boolean noAds,
			boolean lvl2, boolean lvl3,
			boolean lvl4, boolean lvl5,
			boolean lvl6, boolean lvl7, int i);

	private native boolean needStoreTexture();

	private native void saveData();

	private native void setFilePath(String path);

	private native void setTextures(int gameId, int infoId, int storeId, float iconScale);

	private native void setViewSize(float sWidth, float sHeight, float sScale,
			float menuX, float menuY);

	private native void setupView();

	private native void storeViewAvailable();

	private native void touchAborted();

	private native void touchEndedAt(float x, float y);

	private native void touchMovedTo(float x, float y);

	private native void touchedAt(float x, float y);

	@Override
	public void onResize() {
		// The menu offsets are always 0.
		setViewSize(GameManager.getInstance().state.viewWidth,
				GameManager.getInstance().state.viewHeight,
				GameManager.getInstance().state.scale,
				0.0f,
				0.0f);
	}

	@Override
	public void update(float delta) {
		frameUpdate(delta);
		// Commands are cleared before getFrameOptions fills them, so the array holds only this
		// frame's options.
		GameManager.getInstance().state.resetCommands();
		getFrameOptions(GameManager.getInstance().state.commands);
		if ( GameManager.getInstance().state.commands[GameManager.CMD_UPSELL] == 2 ){
			if ( !texturesLoaded ) {
				//sprites text
				try {
					Resources res = GameManager.getInstance().state.context.getResources();
					InputStream in = res.openRawResource(R.raw.sprites_set1);
					int size = in.available();
					byte[] buffer=new byte[size];
					in.read(buffer); 
					in.close();
					addSpritesXML( new String(buffer) );
					buildSpriteLookup( 1 );
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//sprite font
				try {
					Resources res = GameManager.getInstance().state.context.getResources();
					InputStream in = res.openRawResource(R.raw.font_slot0);
					int size = in.available();
					byte[] buffer=new byte[size];
					in.read(buffer); 
					in.close();
					bitmapFontFromString(new String(buffer), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					Resources res = GameManager.getInstance().state.context.getResources();
					InputStream in = res.openRawResource(R.raw.font_slot1);
					int size = in.available();
					byte[] buffer=new byte[size];
					in.read(buffer); 
					in.close();
					bitmapFontFromString(new String(buffer), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Set even if one of the reads failed, so failed loads are not retried.
				texturesLoaded = true;
			}
			storeViewAvailable();
			 // Clearing the slot makes storeViewAvailable fire once per request.
			 GameManager.getInstance().state.commands[GameManager.CMD_UPSELL] = 0;
		}
	}

	@Override
	public void onTilt(TiltVector vector) {
		accelerometer(vector.tiltX, vector.tiltY, vector.tiltZ);
	}

	@Override
	public void draw(GL10 gl) {
		// -1 is passed while no store texture is available.
		int storeID = -1;
		if (texturesLoaded) {
			if (GameManager.getInstance().state.storeTexture != null) {
				storeID = GameManager.getInstance().state.storeTexture.textureId;
			} else if (needStoreTexture()) {
				// storeTexture is read right after this call, so loadStoreTexture must leave it
				// non-null.
				GameManager.getInstance().state.loadStoreTexture(gl);
				storeID = GameManager.getInstance().state.storeTexture.textureId;
			}
		}
		// The icon and objectives textures must exist before the first draw.
		setTextures(GameManager.getInstance().state.iconTexture.textureId,
				GameManager.getInstance().state.objectivesTexture.textureId,
				storeID,
				GameManager.getInstance().state.iconTexture.scale);
		frameRender();
	}

	public void setProductFlags(boolean lvl1, boolean lvl2) {
		nativeUpdateProduct(lvl1, lvl2,
				false, false,
				false, false, false, 0);
	}

	@Override
	public boolean onTouch(TouchEvent evt) {
		switch (evt.getAction()) {
		// Other codes are ignored but still reported as handled.
		case MotionEvent.ACTION_DOWN:
			touchedAt(evt.position.x, evt.position.y);
			break;
		case MotionEvent.ACTION_UP:
			touchEndedAt(evt.position.x, evt.position.y);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMovedTo(evt.position.x, evt.position.y);
			break;
		case MotionEvent.ACTION_CANCEL:
			touchAborted();
			break;
		}
		return true;
	}

	@Override
	public void onShake() {
	}

	@Override
	public boolean isGameOver() {
		// Answers from native backPressed().
		return backPressed();
	}

	@Override
	public boolean isLevelComplete() {
		// Always false for this scene.
		return false;
	}

	public void onReturnFromBackground() {
		nativeReturnFromBackground();
	}

	public void persistData() {
		saveData();
	}
}

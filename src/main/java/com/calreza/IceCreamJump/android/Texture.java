/*
 * Decodes one drawable resource and uploads it as a GL texture in its constructor, keeping the
 * texture id and pixel size. width and height start at the bitmap's size, and scale starts at 1.
 * The given GL context must be current on the calling thread, as it is inside the Renderer
 * callbacks.
 */
package com.calreza.IceCreamJump.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture
{
   /**
    * -1 marks a Texture that holds no GL texture; GameState sets this after moving an id to
    * another object.
    */
   public int textureId = -1;
   
   public float width = 0;
   public float height = 0;
   
   float sourceWidth = 0;
   float sourceHeight = 0;
   
   public float scale = 1;
   
   private FloatBuffer vertexBuffer; // buffer holding the vertices
   private FloatBuffer texCoordBuffer; // buffer holding the texture coordinates
   private ShortBuffer indexBuffer;
   
   short[] indices;
   
   
   public Texture(int textureResId, GL10 gl, Context context,boolean alphaOnly,boolean convert)
   {
	   vertexBuffer = null;
	   texCoordBuffer = null;
	   indexBuffer = null;
	   indices = new short[] {0, 1, 2, 1, 3, 2};
	   System.gc();
	   Bitmap b = BitmapFactory.decodeResource(context.getResources(), textureResId);
	   // alphaOnly keeps only the alpha channel, and the full bitmap is freed.
	   if (alphaOnly)
	   {
		   Bitmap source = b;
		   b = source.extractAlpha();
		   source.recycle();
	   }
	   Log.d("Texture",b.getConfig().toString());
	   int[] textures = new int[1];
	   // Asks GL for one new texture name, which becomes textureId.
	   gl.glGenTextures(1, textures, 0);
	   textureId = textures[0];
	   
	   sourceWidth = width = b.getWidth();
	   sourceHeight = height = b.getHeight();
	   
	   gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	   // Linear filtering for both minification and magnification. With no mipmaps uploaded, a
	   // mipmap min filter would leave the texture incomplete.
	   gl.glTexParameterf(GL10.GL_TEXTURE_2D,
               GL10.GL_TEXTURE_MIN_FILTER,
               GL10.GL_LINEAR);
       gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                       GL10.GL_TEXTURE_MAG_FILTER,
                       GL10.GL_LINEAR);

   	// Copies the pixels to GL in the bitmap's own format, so the bitmap can be recycled right
   	// after.
   	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
   	
   	b.recycle(); //recycle this memory
   	b = null;
   	
   }
}

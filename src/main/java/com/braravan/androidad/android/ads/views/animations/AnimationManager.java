/*
 * Picks and plays one entrance effect on an ad content view, and plays nothing when
 * AdManager.isAnimation returns false. On the first call that gets past that check, it turns the
 * bit mask from AdManager.getAnimations into a cached list of effect codes. Each call then draws
 * one code at random and starts the matching effect: a 3D flip, a horizontal run-in, a vertical
 * drop, a fade sequence or a scale sequence. The flip, fade and scale effects chain further stages
 * through listeners and runnables posted to the view, while the run-in and drop are single
 * RunInAnimation objects.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.util.DisplayMetrics;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import com.braravan.androidad.android.ads.AdManager;
import com.braravan.androidad.android.ads.views.ContentView;

import java.util.ArrayList;

public class AnimationManager
{
	/**
	 * Bit flags: each non-zero constant is a distinct power of two, so they can be ORed into one
	 * mask; a mask of zero, or any negative mask, selects all five.
	 */
	public static final int ANY_ANIMATION = 0;
	public static final int ROTATE_3D_ANIMATION = 1;
	public static final int RUNIN_ANIMATION = 2;
	public static final int FALLDOWN_ANIMATION = 4;
	
	public static final int FADEIN_ANIMATION = 8;
	public static final int ENLARGEMENT_ANIMATION = 16;
	
	/**
	 * Effect codes enabled by the mask, held as boxed Integers. The list is built once and reused
	 * afterwards, so later changes to the mask are never seen.
	 */
	private static ArrayList mAnimations;

	public static void playRandomAnimation(final ContentView  aAdContentView)
	{
		// 如果不开启动画特效，则直接退出
		if(!AdManager.isAnimation())
		{
			return;
		}
		
		// 动画集为空
		if(mAnimations == null)
		{
			mAnimations = new ArrayList();
			int lAnimation = AdManager.getAnimations();
			// Example: a mask of 6 yields the list [RUNIN_ANIMATION, FALLDOWN_ANIMATION], and a
			// mask of 0 becomes 31, which enables all five.
			if(lAnimation <= 0 )
				lAnimation = ROTATE_3D_ANIMATION + RUNIN_ANIMATION + FALLDOWN_ANIMATION + FADEIN_ANIMATION + ENLARGEMENT_ANIMATION;
			
			if((lAnimation & ROTATE_3D_ANIMATION ) >0)
			{
				mAnimations.add(ROTATE_3D_ANIMATION );
			}
			
			if((lAnimation & RUNIN_ANIMATION ) >0)
			{
				mAnimations.add(RUNIN_ANIMATION );
			}
			
			if((lAnimation & FALLDOWN_ANIMATION ) >0)
			{
				mAnimations.add(FALLDOWN_ANIMATION );
			}
			
			if((lAnimation & FADEIN_ANIMATION ) >0)
			{
				mAnimations.add(FADEIN_ANIMATION );
			}
			
			if((lAnimation & ENLARGEMENT_ANIMATION ) >0)
			{
				mAnimations.add(ENLARGEMENT_ANIMATION );
			}
		}
		
		// 随机产生动画
		int index = (int)(Math.random()*10000);
		
		// A mask with no known bit set, such as 32, leaves the list empty, and because the list is
		// cached, every later call also returns here.
		if(mAnimations.size() !=0)
		{
			index = index%mAnimations.size();
		}
		else
		{
			return;
		}
		
		// 随机产生动画序号
		index = ((Integer)mAnimations.get(index)).intValue();
		
        switch (index)
        {
        case ROTATE_3D_ANIMATION:
            //取控件的中心点 
            float centerX = 0;
            // Before layout the width is zero, so half the screen width stands in for the pivot;
            // the height has no such fallback and gives a pivot Y of 0.
            if(aAdContentView.getWidth() !=0 )
            {
            	centerX = aAdContentView.getWidth() / 2.0f;
            }
            else
            {
            	DisplayMetrics screen = aAdContentView.getContext().getResources().getDisplayMetrics(); 
            	centerX = screen.widthPixels/2.0f;
            }
            
            float centerY = aAdContentView.getHeight() / 2.0f;
            //创建一个Rotate3DAnimation的对象   
            Rotate3DAnimation rotation =new Rotate3DAnimation(0,90, centerX, centerY,true);
            //设置动画的时长   
            rotation.setDuration(750);
            //设置动画结束时的效果   
            //设为true表示效果动画结束时保持最后一帧  
            rotation.setFillAfter(true);
            //设置变化速度为加速   
            rotation.setInterpolator(new AccelerateInterpolator());
            //设置监听   
            Animation.AnimationListener al = new Rotate3DListener(aAdContentView,centerX,centerY);
            rotation.setAnimationListener(al);
            
            aAdContentView.startAnimation(rotation);
            break;
            
        case RUNIN_ANIMATION:
        	// The RunInAnimation constructor declares a checked Exception, hence the try.
        	try
        	{
				int length = 0;
				if(aAdContentView.getWidth() != 0 )
				{
					length = aAdContentView.getWidth();
				}
				else
				{
					DisplayMetrics screen = aAdContentView.getContext().getResources().getDisplayMetrics(); 
	            	length = screen.widthPixels;
				}
                // The view starts one width to the right and overshoots around zero; with a width
                // of 480 the path is 480, -60, 50, -40, 30, 0, which is 840 pixels in total.
                RunInAnimation anim = new RunInAnimation(Orientation.EHorizontal,length,
                                                         -60, 50,-40,30, 0);
                anim.setDuration(1500);
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
                aAdContentView.startAnimation(anim);
        	}
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        	
            break;
        case FALLDOWN_ANIMATION:
			try
			{
	            // The start distance defaults to 3/20 of the screen width (72 on a 480-pixel
	            // screen) and is replaced by the view height once the view is laid out.
	            int widthOffset = (int) (aAdContentView.getContext().getResources().getDisplayMetrics().widthPixels*3.0f/20);
	            if (aAdContentView.getHeight() != 0) 
	            {
	                widthOffset = aAdContentView.getHeight();
	            }
	            // The distance is negated so the drop starts a full distance away, then bounces
	            // through 40, -30, 20 and -10 to rest at 0.
	            RunInAnimation anim = new RunInAnimation(Orientation.EVertical,-widthOffset,
	                            40, -30, 20, -10, 0);
	            anim.setDuration(1500);
	            anim.setFillAfter(true);
	            anim.setInterpolator(new AccelerateInterpolator());
	            aAdContentView.startAnimation(anim);
			}
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            
            break;
            
        case FADEIN_ANIMATION:
            
        	FadeEffect fadeIn = new FadeEffect(aAdContentView);
        	fadeIn.start();
        	break;
            
        case ENLARGEMENT_ANIMATION:
        
        	ScaleEffect scaleEffect = new ScaleEffect(aAdContentView);
        	scaleEffect.start();
        	break;
        }
	}
}

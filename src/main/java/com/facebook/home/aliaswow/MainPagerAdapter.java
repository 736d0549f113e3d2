/*
 * Fills a ViewPager with page Views that were built beforehand, one per feed item, and binds each
 * page's data when the pager asks for it. Callers add pages through addView. instantiateItem then
 * fills the view at index n from the HomeFeeds entry at index n: poster name, relative time,
 * merged message text with bolded names, a blurred background, round pictures, and like, comment
 * and media tap handlers. Images load asynchronously through the static ImageLoader, using the
 * options built in the constructor. The views list and the feed list must stay aligned by index.
 */
package com.facebook.home.aliaswow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.home.aliaswow.updateservice.PollReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class MainPagerAdapter extends PagerAdapter
{

	/**
	 * Background-image options: full ARGB_8888 colour and no stub or failure placeholder, unlike
	 * displayImageOptions.
	 */
	private DisplayImageOptions displayImageOptions_back;
	/**
	 * Page Views in pager order; getCount, getItemPosition and instantiateItem all index into this
	 * list.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Static and reassigned by every constructor call, so the most recently built adapter's
	 * Context is the one used by all click handlers and by watchYoutubeVideo.
	 */
	static Context context;
	public static DisplayImageOptions displayImageOptions;
	public static ImageLoader imageLoader;
	/**
	 * Holds the blurred copy from the latest background load; it is one field shared by every
	 * page, so each completed load replaces it.
	 */
	Bitmap bitmapOut;
	Launcher launcher = new Launcher();
	/**
	 * Feed entries indexed in step with views; getCount uses views.size(), so every view index
	 * needs an entry here.
	 */
	private ArrayList<HomeFeeds> facebookFeeds=new ArrayList<HomeFeeds>();
	/**
	 * Location icon decoded on each construction and shown as the poster picture for place items.
	 */
	public static Bitmap bitmap;
	String access_token="";
	private static String TAG="MainPagerAdapter";
	
	/**
	 * Must run before any page is bound or watchYoutubeVideo is called, because it sets the static
	 * context, loader and options they read.
	 */
	public MainPagerAdapter(Context context,ArrayList<HomeFeeds> facebookFeeds,String access_token)
	{		
		MainPagerAdapter.context = context;
		imageLoader = ImageLoader.getInstance();
		// Page-image options: RGB_565 uses half the memory per pixel of ARGB_8888. The stub
		// drawable shows while loading, for an empty URI and on failure, and
		// resetViewBeforeLoading clears the view before a new load.
		displayImageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().showStubImage(R.drawable.stub_image).cacheOnDisc().showImageForEmptyUri(R.drawable.stub_image) 
				.showImageOnFail(R.drawable.stub_image).resetViewBeforeLoading().build();
		
		displayImageOptions_back= new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading().build();
		
		this.facebookFeeds=facebookFeeds;
		this.access_token=access_token;
		bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.location);
	}

	@Override
	public int getItemPosition(Object object)
	{
		// A view no longer in the list returns POSITION_NONE, so the pager drops that page on
		// notifyDataSetChanged; a view still present keeps its current index.
		int index = views.indexOf(object);
		if (index == -1)
			return POSITION_NONE;
		else
			return index;
	}

	  @Override
	   public Object instantiateItem(ViewGroup container, final int position)
	   {
		  	  Log.i("TAG","Inside instantiateItem "+position);
		      // No inflation happens here: the view at this index already exists and only gets
		      // data and listeners.
		      final View v = views.get(position);
		      TextView txtName = (TextView)v.findViewById(R.id.txt_Name);
		      txtName.setText(facebookFeeds.get(position).getFrom_UserName());
		      TextView txtTime = (TextView)v.findViewById(R.id.txt_time);
		      String txtdatetime = facebookFeeds.get(position).getCreated_time();
		      
		      // Converts the created_time string to a local Date, which PrettyTime renders as a
		      // phrase relative to now.
		      Date date = Launcher.GetLocalDateStringFromUTCString(txtdatetime);
		      PrettyTime p = new PrettyTime();
		      txtTime.setText(p.format(date));
		      // Passes position along with the post id, so Launcher's like and comment count
		      // requests can be matched back to this page.
		      launcher.getLikeCount(facebookFeeds.get(position).getId(), context, position);
		      launcher.getCommentCounts(facebookFeeds.get(position).getId(), context, position);
		      
		      TextView txt_message = (TextView)v.findViewById(R.id.txt_message);
		      // Lets long text scroll inside the view rather than being cut off.
		      txt_message.setMovementMethod(new ScrollingMovementMethod());
		      
		      // Cleared first because the view object is reused. Message, story and description
		      // are then joined with newlines, and empty parts are skipped; for example, message
		      // "Hi" plus story "X shared" gives "Hi\nX shared".
		      txt_message.setText("");
		      
		      if(!facebookFeeds.get(position).getMessage().equals(""))
		      {
		    	  txt_message.setText(facebookFeeds.get(position).getMessage());
		      }
		      if(!facebookFeeds.get(position).getStory().equals(""))
		      {
		    	  if(txt_message.getText().toString().equals(""))
		    		  txt_message.setText(facebookFeeds.get(position).getStory());
		    	  else
		    	  txt_message.setText(txt_message.getText()+"\n"+facebookFeeds.get(position).getStory());
		      }
		      
		      if(!facebookFeeds.get(position).getDescription().equals(""))
		      {
		    	  if(txt_message.getText().toString().equals(""))
		    		  txt_message.setText(facebookFeeds.get(position).getDescription());
		    	  else
		    	  txt_message.setText(txt_message.getText()+"\n"+facebookFeeds.get(position).getDescription());
		    	  
		      }
		      
		      
		      // Each tagged name found in the text is wrapped in <b> for Html.fromHtml.
		      // String.replace bolds every occurrence, and the check reads the view's plain text
		      // while the edits build up in msgFinal.
		      ArrayList<String> array_ToNames=facebookFeeds.get(position).getArrayToNames();
		      String msgFinal=txt_message.getText().toString();
		      for(int j=0;j<array_ToNames.size();j++)
		      {
		    	  if(txt_message.getText().toString().contains(array_ToNames.get(j)))
		    	  {
		    		  msgFinal=msgFinal.replace(array_ToNames.get(j), "<b>"+array_ToNames.get(j)+"</b>");
		    	  }
		      }
		      // When nobody is tagged, the poster's own name is bolded instead.
		      if(array_ToNames.size()==0 && msgFinal.contains(facebookFeeds.get(position).getFrom_UserName()))
		      {
		    	  msgFinal=msgFinal.replace(facebookFeeds.get(position).getFrom_UserName(), "<b>"+facebookFeeds.get(position).getFrom_UserName()+"</b>");
		      }
		      
		      // The place flag and place name come from the same position in
		      // Launcher.facebookFeeds, not from this adapter's list.
		      if(Launcher.facebookFeeds.get(position).isPlace())
		      {
		    	  msgFinal=msgFinal+" <b>"+Launcher.facebookFeeds.get(position).getPlaceName()+"</b>";
		      }
		      // Needs a birthday-like word ("birthday"/"Birthday", or Happy/happy together with
		      // Returns/returns) and at least one tagged name; the first tagged name becomes the
		      // recipient. For example, poster A tags B with "Happy birthday" and the result is
		      // "<b>A</b> wishes a very happy Birthday to <b>B</b> by saying Happy birthday",
		      // where B is also bolded inside the quoted text.
		      if((msgFinal.contains("birthday") || msgFinal.contains("Birthday")||(msgFinal.contains("Happy") && msgFinal.contains("Returns"))||(msgFinal.contains("Happy") && msgFinal.contains("returns"))||(msgFinal.contains("happy") && msgFinal.contains("Returns"))||(msgFinal.contains("happy") && msgFinal.contains("returns"))) && array_ToNames.size()>0 )
		      {
		    	  msgFinal="<b>"+Launcher.facebookFeeds.get(position).getFrom_UserName()+"</b>"+" wishes a very happy Birthday to "+"<b>"+array_ToNames.get(0)+"</b>"+" by saying "+msgFinal;
		      }
		      // Html.fromHtml turns the accumulated <b> tags into bold spans.
		      txt_message.setText(Html.fromHtml(msgFinal));
		      
		      
		      final ImageView img_cover_fb_user = (ImageView)v.findViewById(R.id.img_cover_fb_user);
		      String link="";
		      // The background uses the post picture, and falls back to the poster's cover image
		      // when the picture is empty.
		      if(facebookFeeds.get(position).getPicture().equals(""))
		    	  link=facebookFeeds.get(position).getFromCoverPicLink();
		      else
		    	  link=facebookFeeds.get(position).getPicture();
		      
		      // Rewrites the suffixes _b., _s., _q. and _n. to _t., so the background loads the
		      // _t. variant of the same image.
		      link=link.replace("_b.","_t.");
		      link=link.replace("_s.","_t.");
		      link=link.replace("_q.","_t.");
		      link=link.replace("_n.","_t.");
			 
		      imageLoader.displayImage(link,img_cover_fb_user,displayImageOptions_back,new ImageLoadingListener() 
				{
					
					@Override
					public void onLoadingStarted(String imageUri, View view) { }
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{	
						// Makes a mutable ARGB_8888 copy of the loaded bitmap. functionToBlur
						// receives the original and this copy with the argument 25, and the copy
						// is then displayed.
						bitmapOut = loadedImage.copy(Bitmap.Config.ARGB_8888,true); 
						
						 Launcher.functionToBlur(loadedImage, bitmapOut, 25);
						 img_cover_fb_user.setImageBitmap(bitmapOut);
						 // The zoom and translate animations run only on API 11 (Honeycomb) and
						 // later.
						 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						 {
							 launcher.myZoom(img_cover_fb_user);
							 Animation anim_translate =  AnimationUtils.loadAnimation(context,R.anim.anim_translate);
							 img_cover_fb_user.startAnimation(anim_translate);
						 }
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});
		      	
		      
		      
		   	  final ImageView img_user_cover_pic=(ImageView)v.findViewById(R.id.img_user_cover_pic);
		   	 
		   	 // Rewrites the link again, this time to the _b. variant, for the poster picture and
		   	 // PictureScreen; for example, "x_s.jpg" becomes "x_t.jpg" above and then "x_b.jpg"
		   	 // here.
		   	 link=link.replace("_t.","_b.");
		      link=link.replace("_s.","_b.");
		      link=link.replace("_n.","_b.");
		      link=link.replace("_q.","_b.");
		     
		      
		      final ImageView img_video_preview=(ImageView)v.findViewById(R.id.img_video_preview);
		      final String link_video=facebookFeeds.get(position).getSource_Video();
		      // The play overlay shows only for type "video" with status added_video or
		      // shared_story. Its visibility later decides what a tap on the picture opens.
		      if(facebookFeeds.get(position).getType().equals("video"))
		      {
		    	  if(facebookFeeds.get(position).getStatusType().equals("added_video") || facebookFeeds.get(position).getStatusType().equals("shared_story"))
		    	  {
		    		  img_video_preview.setVisibility(View.VISIBLE);
		    		 
		    	  }
		    	  else
		    	  {
		    		  img_video_preview.setVisibility(View.INVISIBLE);
		    		 
		    	  }
		      }
		      else
		      {
		    	  img_video_preview.setVisibility(View.INVISIBLE);
		      }
		      // Final copy of link so the click listener can capture it.
		      final String link_cover=link;
		    
		      img_user_cover_pic.setOnClickListener(new View.OnClickListener() 
		      {
				
				@Override
				public void onClick(View v)
				{
					// With the overlay hidden, a tap opens the image link. Otherwise it opens
					// MyVideoActivity with the video source and video=true when the link contains
					// "youtube", or video=false when it does not.
					if(img_video_preview.getVisibility() == View.INVISIBLE)
					{
					context.startActivity(new Intent(context,PictureScreen.class).putExtra("link", link_cover));
					}
					else
					{
						Log.i(TAG, "Video Starting");
						 if(link_video.contains("youtube"))
						 {
							 context.startActivity(new Intent(context,MyVideoActivity.class).putExtra("link", link_video).putExtra("video", true));
						 }
						 else
						 {
							 context.startActivity(new Intent(context,MyVideoActivity.class).putExtra("link", link_video).putExtra("video", false));
						 }
					}
				}
			});

		      // Place items show the fixed location bitmap instead of downloading a picture.
		      if(Launcher.facebookFeeds.get(position).isPlace())
		      {
		    	  img_user_cover_pic.setImageBitmap(bitmap);
		      }
		      else
		      {
		    	  imageLoader.displayImage(link,img_user_cover_pic, displayImageOptions,new ImageLoadingListener() 
	   				{
	   					
	   					@Override
	   					public void onLoadingStarted(String imageUri, View view) { }
	   					@Override
	   					public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
	   					
	   					@Override
	   					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	   					{	
	   						
	   						Log.i(TAG,"String URI Profile Pic"+imageUri);
	   						// Shows the loaded picture cropped by ImageHelper.getRoundedShape.
	   						img_user_cover_pic.setImageBitmap(ImageHelper.getRoundedShape(loadedImage));
	   					}
	   					@Override
	   					public void onLoadingCancelled(String imageUri, View view) { }
	   				});
		      }
		      
		      final ImageView img_like=(ImageView)v.findViewById(R.id.img_like);
		      final LinearLayout rel_like=(LinearLayout)v.findViewById(R.id.rel_like);
		      rel_like.setTag(facebookFeeds.get(position).getId());
		      rel_like.setOnClickListener(new View.OnClickListener()
		      {
			
		    	  @Override
		    	  public void onClick(View v) 
		    	  {
		    		  // Stays unclickable until onAnimationEnd, so a tap during the 500 ms
		    		  // animation cannot start a second like request.
		    		  rel_like.setClickable(false);
		    		  // Scales from 1 to 1.5 around the icon's centre, once.
		    		  ScaleAnimation scaleAnimation = new ScaleAnimation(1,(float) 1.5,1, (float) 1.5,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
					  scaleAnimation.setDuration(500);
					  scaleAnimation.setRepeatCount(0);
					  scaleAnimation.setAnimationListener(new Animation.AnimationListener() 
			    	  {
							@Override
							public void onAnimationStart(Animation animation) 
							{
								Log.i(TAG,"Value of user likes"+facebookFeeds.get(position).isUser_Likes());
								// The request starts with the animation; the current isUser_Likes
								// value decides between unlike and like.
								if(facebookFeeds.get(position).isUser_Likes())
								{
									launcher.unLikeThisPost(facebookFeeds.get(position).getId(), context, position);
								}
								else
								{
									launcher.likeThisPost(facebookFeeds.get(position).getId(), context, position);
								}
							}
						
							@Override
							public void onAnimationRepeat(Animation animation) { }
						
							@Override
							public void onAnimationEnd(Animation animation)
							{
								rel_like.setClickable(true);
							}
			    	  });
			           img_like.startAnimation(scaleAnimation);			          
			    }
			   });
		      
		      
		      LinearLayout rel_comment = (LinearLayout)v.findViewById(R.id.rel_comment);
		      rel_comment.setTag(facebookFeeds.get(position).getId());
		      rel_comment.setOnClickListener(new View.OnClickListener() 
		      {
				@Override
				public void onClick(View v)
				{
					// Cancels the polling alarm before the comment view opens; if cancelling
					// throws, the error is only logged and the comment view still opens.
					try
					{
						PollReceiver.CancelAlarm(context);
						Log.i(TAG, "Alarm Cancle");
					}
					catch(Exception e)
					{
						Log.i(TAG, "Alarm is still running");
					}
					launcher.showCommentView(context,String.valueOf(position), access_token);
				}
			});
		      final ImageView img_profile_user_pic = (ImageView)v.findViewById(R.id.img_profile_user_pic);
		      img_profile_user_pic.setOnClickListener(new View.OnClickListener() 
		      {
				
				@Override
				public void onClick(View v)
				{
					
				}
			});
		      
		      // Loads the poster's profile picture and crops it round when it arrives.
		      imageLoader.displayImage(facebookFeeds.get(position).getFromProfilePicLink(),
		    		  img_profile_user_pic,displayImageOptions,new ImageLoadingListener() 
		      				{
					
					@Override
					public void onLoadingStarted(String imageUri, View view) { }
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason){ }
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{	
						img_profile_user_pic.setImageBitmap(ImageHelper.getRoundedShape(loadedImage));	
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});
		      // The pager tracks this returned view as the page key; isViewFromObject compares by
		      // identity and destroyItem removes it.
		      container.addView(v);
		    return v;
		    
		 }
	  
		 /**
		  * Takes the id between "v/" and the next "?", then opens it in the YouTube app, or on the
		  * YouTube watch page if no app handles vnd.youtube; for example, ".../v/abc123?version=3"
		  * gives "abc123". A link without "v/" throws inside the try, leaves the id empty and
		  * shows a toast. Uses the static context, so an adapter must have been constructed first.
		  */
		 public static void watchYoutubeVideo(String link_video) 
			{
				String [] id_parts={""};
				Log.i(TAG, " Link Cover "+link_video);
				try
				{
				 id_parts=link_video.split("v/")[1].split("\\?");
				 Log.i(TAG, "Final youtube ID"+id_parts[0]);
				}
				catch(Exception e)
				{
					id_parts[0]="";
					Log.i(TAG, "Exception while getting youtubeid"+e.toString());
				}
				if(id_parts[0].equals(""))
				{
						Toast.makeText(context,
							"sorry, this youtube video will not play here", Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					try 
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id_parts[0]));
						context.startActivity(intent);
					} 
					catch (ActivityNotFoundException ex) 
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id_parts[0]));
						context.startActivity(intent);
					}
				}
			}
		
		  @Override
		   public void destroyItem(ViewGroup container, int position, Object object)
		   {
		    // Only detaches the view; it stays in views, so instantiateItem can bind and attach it
		    // again later.
		    View view = (View) object;
		    ((ViewPager) container).removeView(view);
		   }
		  @Override
		  public int getCount()
		  {
		   return views.size();
		  }
		  
		  @Override
		  public boolean isViewFromObject(View view, Object object)
		  {
		   return view == object;
		  }
	public int addView(View v)
	{
		return addView(v, views.size());
	}		 
	
	/**
	 * Inserts at position and shifts later views up, but facebookFeeds is not shifted with them.
	 */
	public int addView(View v, int position) 
	{
		views.add(position, v);
		return position;
	}

	public int removeView(ViewPager pager, View v)
	{
		return removeView(pager, views.indexOf(v));
	}

	/**
	 * Removing the adapter and setting it again makes the pager rebuild every page from the
	 * shortened list. If the view-based overload passes -1 from indexOf, views.remove throws.
	 */
	public int removeView(ViewPager pager, int position)
	{
		pager.setAdapter(null);
		views.remove(position);
		pager.setAdapter(this);
		return position;
	}

	public View getView(int position)
	{
		return views.get(position);
	}
	
	private synchronized void animateCoverView(ImageView imgview)
	{
		Animation a = AnimationUtils.loadAnimation(context, R.anim.scale_up);
		imgview.startAnimation(a);
	}

}

/*
 * A settings screen for the flashlight: it shows and flips the options held in static
 * FlashlightUtil fields (auto light, auto sound, brightness slider, light colour) and saves every
 * change to a private config file. onCreate first draws each control from the current values, then
 * wires handlers that flip a value, redraw its image and call editFile. Colour and brightness
 * changes are also pushed straight into MainActivity's static views. Leaving by the back button or
 * back image clears isToClose, so onPause keeps the light on; any other pause turns it off, and
 * onRestart turns it back on when MainActivity.isOpen is set.
 */
package com.gardedor.soundFlashlight;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

public class MenuActivity extends Activity {

	ImageView iv2,iv4,iv6,iv8,iv9,iv10,iv11,iv12;
	/**
	 * Read by onPause to decide whether to close the flashlight; cleared only on a back exit and
	 * set back to true by onRestart.
	 */
	public  boolean isToClose=true;
	/**
	 * Used only by the home-key branch of onKeyDown.
	 */
	MainActivity mainActivity=new MainActivity();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		iv2=findViewById(R.id.imageView2);
		iv4=findViewById(R.id.imageView4);
		iv6=findViewById(R.id.imageView6);
		iv8=findViewById(R.id.imageView8);
		iv9=findViewById(R.id.imageView9);
		iv10=findViewById(R.id.imageView10);
		iv11=findViewById(R.id.imageView11);
		iv12=findViewById(R.id.imageView12);
		
		
		
		// Each toggle shows turnon when its flag is true and turnoff when it is false; the click
		// handlers below keep that pairing.
		if(FlashlightUtil.autoLight){
		iv2.setImageDrawable(getResources().getDrawable(R.drawable.turnon));
		}else{
		iv2.setImageDrawable(getResources().getDrawable(R.drawable.turnoff));
		}
		if(FlashlightUtil.autoSound){
		iv4.setImageDrawable(getResources().getDrawable(R.drawable.turnon));
		}else{
    	iv4.setImageDrawable(getResources().getDrawable(R.drawable.turnoff));
		}
		if(FlashlightUtil.brightness){
		iv8.setImageDrawable(getResources().getDrawable(R.drawable.turnon));
		}else{
    	iv8.setImageDrawable(getResources().getDrawable(R.drawable.turnoff));
		}
		// colorButton stays null when the stored colour is none of the four names; setColor then
		// matches no branch, so it is never dereferenced.
		ImageView colorButton=null;
		if("white".equals(FlashlightUtil.color))
		{colorButton=iv6;}else if("green".equals(FlashlightUtil.color))
		{colorButton=iv9;}else if("blue".equals(FlashlightUtil.color))
			{colorButton=iv10;}else if("red".equals(FlashlightUtil.color))
			{colorButton=iv11;}
		
		setColor(FlashlightUtil.color,colorButton);
		iv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image is chosen from the old value and the flag flips afterwards, so the new
				// image matches the new value. editFile runs after the flip, so the file gets the
				// new value too.
				if(FlashlightUtil.autoLight){
				iv2.setImageDrawable(getResources().getDrawable(R.drawable.turnoff));
				}else{
		    	iv2.setImageDrawable(getResources().getDrawable(R.drawable.turnon));
				}
		    	FlashlightUtil.autoLight=!FlashlightUtil.autoLight;
		    	editFile();
			}
		});
		
		iv4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(FlashlightUtil.autoSound){
				iv4.setImageDrawable(getResources().getDrawable(R.drawable.turnoff));
				}else{
		    	iv4.setImageDrawable(getResources().getDrawable(R.drawable.turnon));
				}
		    	FlashlightUtil.autoSound=!FlashlightUtil.autoSound;
		    	editFile();
			}
		});
		
		iv8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FlashlightUtil.brightness){
				iv8.setImageDrawable(getResources().getDrawable(R.drawable.turnoff));
				}else{
		    	iv8.setImageDrawable(getResources().getDrawable(R.drawable.turnon));
				}
		    	FlashlightUtil.brightness=!FlashlightUtil.brightness;
		    	editFile();
		    	// The brightness toggle also shows or hides MainActivity's static seekBar, which
		    	// must already be set when this runs.
		    	if(FlashlightUtil.brightness){
		    	MainActivity.seekBar.setVisibility(View.VISIBLE);
				}else{
				MainActivity.seekBar.setVisibility(View.GONE);
				}
		    	 
			}
		});
		iv6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // All four colour buttons go back to their plain images first, so only the chosen
				 // one keeps its touched image.
				 putNormalColorButton();
		    	 iv6.setImageDrawable(getResources().getDrawable(R.drawable.touchw));
		    	 FlashlightUtil.color="white";
		    	 editFile();
		    	 // The main screen's button and beam are recoloured only while MainActivity.isOpen
		    	 // is set.
		    	 if(MainActivity.isOpen){
		    	 MainActivity.lightButton.setImageDrawable(getResources().getDrawable(R.drawable.downw));
		    	 MainActivity.lightBeam.setImageDrawable(getResources().getDrawable(R.drawable.linew));
		    	 }
			}
		});
		iv9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 putNormalColorButton();
		    	 iv9.setImageDrawable(getResources().getDrawable(R.drawable.touchg));
		    	 FlashlightUtil.color="green";
		    	 editFile();
		    	 if(MainActivity.isOpen){
			    	 MainActivity.lightButton.setImageDrawable(getResources().getDrawable(R.drawable.downg));
			    	 MainActivity.lightBeam.setImageDrawable(getResources().getDrawable(R.drawable.lineg));
		    	 }
			}
		});
		iv10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 putNormalColorButton();
		    	 iv10.setImageDrawable(getResources().getDrawable(R.drawable.touchb));
		    	 FlashlightUtil.color="blue";
		    	 editFile();
		    	 if(MainActivity.isOpen){
			    	 MainActivity.lightButton.setImageDrawable(getResources().getDrawable(R.drawable.downb));
			    	 MainActivity.lightBeam.setImageDrawable(getResources().getDrawable(R.drawable.lineb));
		    	 }
			}
		});

		iv11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 putNormalColorButton();
		    	 iv11.setImageDrawable(getResources().getDrawable(R.drawable.touchr));
		    	 FlashlightUtil.color="red";
		    	 editFile(); 
		    	 if(MainActivity.isOpen){
			    	 MainActivity.lightButton.setImageDrawable(getResources().getDrawable(R.drawable.downr));
			    	 MainActivity.lightBeam.setImageDrawable(getResources().getDrawable(R.drawable.liner));
		    	 }
			}
		});
		
		// The back image shows backdown on press and on any other event, and back on release.
		// Release sets isAutoSound and clears isToClose before finish(), so onPause leaves the
		// light on. Returning true consumes every event.
		iv12.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				iv12.setImageDrawable(getResources().getDrawable(R.drawable.backdown));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
				iv12.setImageDrawable(getResources().getDrawable(R.drawable.back));
				MainActivity.isAutoSound=true;
				isToClose=false;
				finish();
				}else{
				iv12.setImageDrawable(getResources().getDrawable(R.drawable.backdown));
				}
			    return true;
			}});
	}
	
	/**
	 * Opening in MODE_PRIVATE replaces the whole file with one line, for example
	 * "autoLight:true;autoSound:false;color:red;brightness:true". Any failure is only printed, and
	 * the stream is closed in finally whenever it was opened.
	 */
	public void editFile(){
    	FileOutputStream outStream=null;
		try{
		outStream=this.openFileOutput("config.txt", MODE_PRIVATE);
		String s="autoLight:"+FlashlightUtil.autoLight+";autoSound:"+FlashlightUtil.autoSound+";color:"+FlashlightUtil.color
				+";brightness:"+FlashlightUtil.brightness;
		outStream.write(s.getBytes());
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(outStream!=null){
			try {
				outStream.close();
			} catch (IOException e1) {e1.printStackTrace();}}		
	    }
	}
	
	
	public void putNormalColorButton(){
		  iv6.setImageDrawable(getResources().getDrawable(R.drawable.white));
		  iv9.setImageDrawable(getResources().getDrawable(R.drawable.green));
		  iv10.setImageDrawable(getResources().getDrawable(R.drawable.blue));
		  iv11.setImageDrawable(getResources().getDrawable(R.drawable.red));
	}
	
	
	/**
	 * colorButton is dereferenced only when color is one of the four names; onCreate picks it from
	 * the same names, so a matching name always comes with a button.
	 */
	public void setColor(String color,ImageView colorButton){
		if("white".equals(color))
			{colorButton.setImageDrawable(getResources().getDrawable(R.drawable.touchw));}
		else if("green".equals(color))
			{colorButton.setImageDrawable(getResources().getDrawable(R.drawable.touchg));}
		else if("blue".equals(color))
			{colorButton.setImageDrawable(getResources().getDrawable(R.drawable.touchb));}
		else if("red".equals(color))
			{colorButton.setImageDrawable(getResources().getDrawable(R.drawable.touchr));}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Same effect as releasing the back image: isToClose is cleared before onPause runs, so
		 // the flashlight stays on.
		 if(keyCode==KeyEvent.KEYCODE_BACK)
         {
		 finish(); 
		 MainActivity.isAutoSound=true;
		 isToClose=false;
		 return true;
         }
         
		 // Returning false leaves the home key for the system to handle.
		 if(keyCode==KeyEvent.KEYCODE_HOME){
		 mainActivity.finish();
		 finish();
		 return false;
		 }
	     return false;
	}

	@Override
	protected void onPause() {	
		// Any pause other than a back exit, such as another app coming to the front, closes the
		// flashlight. isAutoSound is cleared on every pause.
		if(isToClose){
		FlashlightUtil.closeFlashLight();
		}
		MainActivity.isAutoSound=false;
		super.onPause();
		
	}

    @Override
    protected void onRestart() {
    	// Turns the light back on if it was on, sets isToClose again, and restores isAutoSound
    	// from the saved autoSound setting.
    	if(MainActivity.isOpen){
		FlashlightUtil.openFlashLight();
		}
    	 isToClose=true;
    	 MainActivity.isAutoSound=FlashlightUtil.autoSound;
         super.onRestart();
    }
	
}

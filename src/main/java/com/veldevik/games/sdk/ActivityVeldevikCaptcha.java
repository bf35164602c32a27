/*
 * Shows a captcha screen that keeps the display on and cannot be left with the back button. The
 * activity finishes only when the typed text matches the current answer. Each TextCaptcha is 300
 * by 100 with five uppercase characters. Its image and its answer are always stored together, so
 * the refresh button and the retry path always check against the picture on screen.
 */
package com.veldevik.games.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import attach.ContextAttacher;

public class ActivityVeldevikCaptcha extends Activity {
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		ContextAttacher.attach(this);
	}

	ImageView im;
	Button btn, btn_ok;
	EditText answerText;
	String ans;
	/**
	 * Counts wrong answers since the current captcha was shown.
	 */
	int failcnt=0;
	@Override
    public void onBackPressed()
    {
    	
    }
	@Override
    public void onCreate(Bundle savedInstanceState)  
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.veldevik_captcha);
        
        im = (ImageView)findViewById(R.id.imageView1);
        btn = (Button)findViewById(R.id.button1);
        btn_ok = (Button)findViewById(R.id.button2);
        answerText = (EditText)findViewById(R.id.AnswerText);
        
        Captcha tcaptcha=new TextCaptcha(300,100,5,TextCaptcha.TextOptions.UPPERCASE_ONLY);
        im.setImageBitmap(tcaptcha.image);
        ans=tcaptcha.answer;
        
        btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				Captcha tcaptcha=new TextCaptcha(300,100,5,TextCaptcha.TextOptions.UPPERCASE_ONLY);
		        im.setImageBitmap(tcaptcha.image);
		        ans=tcaptcha.answer;
			}
		});
        
        btn_ok.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v)
        	{
        		// The comparison is exact and case-sensitive, with no trimming.
        		if(ans.equals(answerText.getText().toString()))
        		{
        			finish();
        		}
        		else
        		{
        			// The count starts at 0, so the first four wrong answers only clear the field.
        			// The fifth wrong answer finds failcnt at 4 and swaps in a new captcha,
        			// leaving the typed text in place.
        			if(failcnt > 3)
        			{
        				Captcha tcaptcha=new TextCaptcha(300,100,5,TextCaptcha.TextOptions.UPPERCASE_ONLY);
        				im.setImageBitmap(tcaptcha.image);
        				ans=tcaptcha.answer;
        				failcnt = 0;
        			}
        			else
        			{
        				answerText.setText("");
        				failcnt = failcnt + 1;
        			}
        		}
        	}
		});
        
    }
}

/*
 * Lets the user add text to a FaceBookItem received as the serializable "item" extra and share
 * both through Manager.shareFb. onCreate hides the action bar, loads item.url into the image view
 * with ImageLoader, passing along the progress bar, and shows item.toString() as the caption.
 * onActivityResult hands every result to Manager.fb.authorizeCallback so that an authorization
 * round trip can finish, and Cancel behaves like Back.
 */
package com.quaterio.solleno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solleno.holders.FaceBookItem;
import com.solleno.listadapters.ImageLoader;
import com.solleno.services.Manager;

public class PostToFacebook extends BaseActivity 
{

	private Button submit;
	private Button cancel;
	private EditText revieew;
	private ImageView iv_post_facebook;
	private ProgressBar pb_post_facebook;
	private TextView tv_post_facebook;
	private FaceBookItem item;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.mainfacebook);
		super.onCreate(savedInstanceState);
		setActionBarVisibility(false);
		// getExtras() is null for an intent without extras, so this screen must be started with an
		// "item" extra.
		item = (FaceBookItem)getIntent().getExtras().getSerializable("item");
		imageLoader=new ImageLoader(this);
		iv_post_facebook.setTag(item.url);
		imageLoader.DisplayImage(item.url, this, iv_post_facebook, pb_post_facebook);
		tv_post_facebook.setText(item.toString());
	}

	@Override
	public void initialize() throws Exception 
	{
		submit = (Button) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.cancel);
		revieew = (EditText) findViewById(R.id.revieew);
		iv_post_facebook = (ImageView)findViewById(R.id.iv_post_facebook);
		pb_post_facebook = (ProgressBar)findViewById(R.id.pb_post_facebook);
		tv_post_facebook = (TextView)findViewById(R.id.tv_post_facebook);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		Manager.fb.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void setAction() throws Exception 
	{
		submit.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				// The text is read when the button is tapped, so it includes every edit made up to
				// then.
				Manager.shareFb(PostToFacebook.this, revieew.getText().toString(), item);
			}
			
		});
		
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				PostToFacebook.this.onBackPressed();
			}
		});
	}
}

/*
 * Displays the "descriere" string extra in a single text view; the close button supplied by
 * getActinobarRightLayoutID and the home button both finish the screen.
 */
package com.quaterio.solleno;

import android.os.Bundle;
import android.widget.TextView;

import net.zenvevik.android.components.Command;

public class PromotieNouaActivity extends BaseActivity{
	
	private TextView tv_promotie_noua_descriere;

	@Override  
	protected void onCreate(Bundle savedInstanceState)
	{   
		setContentView(R.layout.promotienoua);   
        super.onCreate(savedInstanceState);
        
        // A missing extra yields null, which TextView shows as empty text.
        tv_promotie_noua_descriere.setText(getIntent().getStringExtra("descriere"));
	}

	@Override
	public void initialize() throws Exception {
		tv_promotie_noua_descriere = (TextView) findViewById(R.id.tv_promotie_noua_descriere);
	}

	@Override
	public void setAction() throws Exception {
		
	}
	
	@Override
	public int getActinobarRightLayoutID()
	{
		return R.layout._actionbar_close_button;
	}
	
	@Override
    public void commandDispatched(Command command)
    {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
        {
            finish();
        } 
        else if (command.checkName("ACTIONBAR_HOME_BUTTON"))
        {
            finish();
        } 
        else
        {
            super.commandDispatched(command);
        }
    }
	 
	
}

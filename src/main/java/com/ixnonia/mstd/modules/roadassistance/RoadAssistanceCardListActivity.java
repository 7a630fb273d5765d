/*
 * Shows road assistance cards from a web service in two tabs, and lets the user switch tabs by
 * tapping or swiping. afterViews sets up swipe handling on both tabs and sizes the tab indicator
 * to a tab's width. It can preselect the second tab from the "tab" intent extra, then calls
 * getCards. getCards parses the JSON response into card groups in the shared static
 * SollenoApplication.roadAssistanceCardGroupList, and loadList renders the group whose index
 * equals currentSelectedTab. Every tab change goes through updateIndicator, which animates the
 * indicator, recolors the labels and rebuilds the list; tapping a card stores it in
 * SollenoApplication.roadAssistanceSelectedCard and opens the details activity.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.models.RoadAssistanceCardCategoryObject;
import com.ixnonia.mstd.models.RoadAssistanceCardGroupObject;
import com.ixnonia.mstd.models.RoadAssistanceCardObject;
import com.ixnonia.mstd.models.RoadAssistanceCardSubcategoryObject;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener, so one detector serves both tabs; only onFling does anything.
 */
@EActivity(R.layout.road_assistance_card_list_activity)
public class RoadAssistanceCardListActivity extends ActivityBaseWhite implements GestureDetector.OnGestureListener
{
	@ViewById(R.id.mainList)
	LinearLayout mainList;
	@ViewById(R.id.tab_bg)
	RelativeLayout tabContainer;
	@ViewById(R.id.tab1)
	RelativeLayout tab1;
	@ViewById(R.id.tab1_text)
	TextView tab1Text;
	@ViewById(R.id.tab2)
	RelativeLayout tab2;
	@ViewById(R.id.tab2_text)
	TextView tab2Text;
	@ViewById(R.id.tab)
	RelativeLayout tabIndicator;
	@ViewById(R.id.listText1)
	TextView listText1;
	@ViewById(R.id.listText2)
	TextView listText2;
	@ViewById(R.id.listText3)
	TextView listText3;
	
	
	/**
	 * Selected tab, 0 or 1, and also the index into the card group list, so group 0 fills the
	 * first tab and group 1 the second.
	 */
	int currentSelectedTab = 0;
	/**
	 * Created in onStart but read by the tab touch listeners only when a touch arrives, so it
	 * exists by the time the user can touch a tab.
	 */
	private GestureDetectorCompat gestureDetector;

	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		
		// Enters with a slide from the right; onBackPressed uses the mirrored pair so leaving
		// slides the other way.
		overridePendingTransition(R.anim.ra_slide_in_right, R.anim.ra_slide_out_left);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees each visible period of the screen.
		AnalyticsUtils.activityStart(this);
		
		gestureDetector = new GestureDetectorCompat(getContext(), this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		AnalyticsUtils.activityStop(this);
	}
	
	@Override
	public void commandDispatched(Command command)
	{
		// The action bar home button goes through onBackPressed so it gets the same reverse slide
		// as the back key.
		if (command.checkName("ACTIONBAR_HOME_BUTTON"))
		{
			onBackPressed();
		}
		else
		{
			super.commandDispatched(command);
		}
	}
	
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// Called after super.onBackPressed() has finished the activity, so it replaces that exit's
		// transition.
		overridePendingTransition(R.anim.ra_slide_in_left, R.anim.ra_slide_out_right);
	}
	
	@AfterViews
	public void afterViews()
	{
		// Each touch on a tab is fed to the gesture detector, and the detector's result is
		// returned. onDown returns false, so the press still reaches the tab view and its @Click
		// handler can fire; a detected fling returns true and consumes the release.
		tab1.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		});
		tab2.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		setTitle(R.string.road_assistance_title_text1);
		
		ViewTreeObserver viewTreeObserver = tab1.getViewTreeObserver();
		if (viewTreeObserver.isAlive())
		{
			// Copies tab1's width to the indicator once layout has measured it. setLayoutParams
			// triggers another layout pass, which calls this listener again; the early return on
			// equal widths ends that loop.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
					if (params.width == tab1.getWidth()) return;
					params.width = tab1.getWidth();
					tabIndicator.setLayoutParams(params);
				}
			});
		}
		
		//get bundle
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// getInt yields 0 when the key is absent, so only an explicit 1 preselects the second
			// tab.
			int selectedTab = extras.getInt("tab");
			if (selectedTab == 1)
			{
				currentSelectedTab = selectedTab;
				
				// The 500 ms delay gives layout time to assign the container and indicator widths
				// that slideTabIndicator reads; before layout both are 0. The loadList inside
				// updateIndicator may find no groups yet, and the success path of getCards renders
				// this tab again later.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						updateIndicator();
					}
				}, 500);
			}
		}
		
		// Runs after currentSelectedTab may have been set to 1, so the list rendered on a
		// successful fetch is for the chosen tab.
		getCards();
	}
	
	@Override
	public boolean onDown(MotionEvent motionEvent)
	{
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent motionEvent)
	{
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent)
	{
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2)
	{
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent motionEvent)
	{
	
	}
	
	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2)
	{
		//check for swipes left or right
		boolean handled = true;
		// Direction comes from the raw x of the first and last events. Start 300 and end 100 is a
		// leftward fling and selects tab 0; start 100 and end 300 selects tab 1. A fling toward
		// the tab already shown still returns true without changes, and equal x values return
		// false.
		if (motionEvent.getRawX() > motionEvent2.getRawX())
		{
			if (currentSelectedTab == 1)
			{
				currentSelectedTab = 0;
				updateIndicator();
			}
		}
		else if (motionEvent.getRawX() < motionEvent2.getRawX())
		{
			if (currentSelectedTab == 0)
			{
				currentSelectedTab = 1;
				updateIndicator();
			}
		}
		else
		{
			handled = false;
		}
		
		return handled;
	}
	
	@Click(R.id.tab1)
	void onTab1Pressed()
	{
		// A tap on the tab already shown does nothing, which avoids a repeated analytics view,
		// animation and list rebuild.
		if (currentSelectedTab != 0)
		{
			currentSelectedTab = 0;
			updateIndicator();
		}
	}
	
	@Click(R.id.tab2)
	void onTab2Pressed()
	{
		if (currentSelectedTab != 1)
		{
			currentSelectedTab = 1;
			updateIndicator();
		}
	}
	
	void slideTabIndicator()
	{
		// Offset of the indicator over the second tab: container width minus indicator width, e.g.
		// 720 − 360 = 360. The animation runs between 0 and that offset in 120 ms, toward the tab
		// now selected.
		int intermediatePoint = tabContainer.getWidth() - tabIndicator.getWidth();
		
		Animation slide = new TranslateAnimation(
			(currentSelectedTab == 0 ? intermediatePoint : 0),
			(currentSelectedTab == 0 ? 0 : intermediatePoint), 0, 0);
		slide.setDuration(120);
		// Only the drawing is translated, not the layout. Offsets therefore stay relative to the
		// indicator's laid-out spot at the left edge, and setFillAfter keeps it drawn at the end
		// offset.
		slide.setFillAfter(true);
		tabIndicator.startAnimation(slide);
	}
	
	/**
	 * Places the indicator by its left margin instead of animating it: 0 for the first tab, the
	 * container-minus-indicator offset for the second.
	 */
	void moveTabIndicator()
	{
		int intermediatePoint = tabContainer.getWidth() - tabIndicator.getWidth();
		Log.e("CardsList", "INTERMEDIATE POINT = " + intermediatePoint);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
		layoutParams.setMargins((currentSelectedTab == 0 ? 0 : intermediatePoint), 0, 0, 0);
		tabIndicator.setLayoutParams(layoutParams);
	}
	
	void updateIndicator()
	{
		// Reports a screen view naming the newly selected tab's card kind before the screen is
		// redrawn.
		AnalyticsUtils.sendView("/application/9695/" + (currentSelectedTab == 0 ? "CardVacanta" : "CardAnual"));
		
		slideTabIndicator();
		
		// The selected tab's label uses the blue_title color and the other label uses white.
		tab1Text.setTextColor(currentSelectedTab == 0 ? this.getResources().getColor(R.color.blue_title) : Color.WHITE);
		tab2Text.setTextColor(currentSelectedTab == 1 ? this.getResources().getColor(R.color.blue_title) : Color.WHITE);
		
		slideTabIndicator();
		
		// Rebuilds the list from the cached groups, with no new network call.
		loadList();
	}
	
	void getCards()
	{
		// Clears the second and third texts while loading; loadList later clears all three and
		// refills them from the new data.
		listText2.setText("");
		listText3.setText("");
		
		// Indeterminate and not cancelable, so the user waits for a result; both callbacks dismiss
		// it.
		final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Se incarca...", true, false);
		RoadAssistanceAPI.getProducts(this, new WebRequest.WebRequestListener()
		{
			@Override
			public void onRequestSuccessful(WebRequest.Response response)
			{
				String wsCallStatus = "success";
				String wsCallMessage = "";
				
				try
				{
					Logger.d("RESPONSE: " + response.getContent());
					// Expected shape is {"response":{"status":"success","data":[groups]}}. Each
					// missing level stores a message that is shown in the error dialog after
					// parsing. On a non-success status, the message is read from
					// response.data.message.
					if (!response.getContent().isEmpty())
					{
						JSONObject obj = new JSONObject(response.getContent());
						if (obj.has("response"))
						{
							obj = obj.getJSONObject("response");
							if (obj.has("status"))
							{
								if (obj.getString("status").equalsIgnoreCase("success"))
								{
									if (obj.has("data"))
									{
										JSONArray jsData = obj.getJSONArray("data");

										// The shared list is emptied only once a success status
										// with data is present, so an error status or a missing
										// field higher up keeps the groups from an earlier fetch.
										SollenoApplication.roadAssistanceCardGroupList.clear();

										// parsing
										for (int i = 0; i < jsData.length(); i++)
										{
											JSONObject jsCardList = jsData.getJSONObject(i);
											
											RoadAssistanceCardGroupObject cardGroup = new RoadAssistanceCardGroupObject();

											// getString and getJSONArray throw JSONException on a
											// missing key. The catch below turns any missing card
											// field into an error dialog showing the exception
											// text.
											cardGroup.cardsHeaderInfo = jsCardList.getString("cardsHeaderInfo");
											cardGroup.cardsFooterInfo = jsCardList.getString("cardsFooterInfo");
											cardGroup.cardsType = jsCardList.getString("cardsType");
											cardGroup.cardsName = jsCardList.getString("cardsName");

											JSONArray jsCards = jsCardList.getJSONArray("cardsArray");
											for (int k = 0; k < jsCards.length(); k++)
											{
												JSONObject jsCard = jsCards.getJSONObject(k);
												
												RoadAssistanceCardObject card = new RoadAssistanceCardObject();

												card.cardID = jsCard.getString("cardID");
												card.cardTitle = jsCard.getString("cardTitle");
												card.cardImgColor = jsCard.getString("cardImgColor");
												card.cardDescription = jsCard.getString("cardDescription");
												
												card.cardReducedPrice = jsCard.getString("cardReducedPrice");
												card.cardPriceCurrency = jsCard.getString("cardPriceCurrency");
												card.cardOriginalPrice = jsCard.getString("cardOriginalPrice");
												card.cardReducedPriceSMS = jsCard.getString("cardReducedPriceSMS");
												card.cardPriceCurrencySMS = jsCard.getString("cardPriceCurrencySMS");
												card.cardOriginalPriceSMS = jsCard.getString("cardOriginalPriceSMS");
												
												card.cardPaymentTypes = jsCard.getString("cardPaymentTypes");
												card.cardCountries = jsCard.getString("cardCountries");
												
												// Each card keeps its group's type, so the card
												// still carries it after being stored alone as the
												// selected card.
												card.cardType = cardGroup.cardsType;

												JSONArray jsCategories = jsCard.getJSONArray("cardCategoriesArray");
												for (int x = 0; x < jsCategories.length(); x++)
												{
													JSONObject jsCategory = jsCategories.getJSONObject(x);
													
													RoadAssistanceCardCategoryObject category = new RoadAssistanceCardCategoryObject();

													category.categoryTitle = jsCategory.getString("categoryTitle");
													category.categorySubtitle = jsCategory.getString("categorySubtitle");
													category.categoryGlobalValue = jsCategory.getString("categoryGlobalValue");
													category.categoryGlobalValueColor = jsCategory.getString("categoryGlobalValueColor");

													// Subcategories are optional; a category without
													// them gets an empty list, while every other array
													// here is required.
													if (jsCategory.has("subcategoriesArray"))
													{
														JSONArray jsSubcategories = jsCategory.getJSONArray("subcategoriesArray");
														for (int y = 0; y < jsSubcategories.length(); y++)
														{
															JSONObject jsSubcategory = jsSubcategories.getJSONObject(y);

															RoadAssistanceCardSubcategoryObject subcategory = new RoadAssistanceCardSubcategoryObject();

															subcategory.subcategoryImageURL = jsSubcategory.getString("subcategoryImageURL");
															subcategory.subcategoryTitle = jsSubcategory.getString("subcategoryTitle");
															subcategory.subcategoryLimit = jsSubcategory.getString("subcategoryLimit");
															subcategory.subcategoryValue = jsSubcategory.getString("subcategoryValue");
															subcategory.subcategoryInfo = jsSubcategory.getString("subcategoryInfo");

															category.subcategories.add(subcategory);
														}
													}

													card.categories.add(category);
												}
												
												cardGroup.cards.add(card);
											}
											
											SollenoApplication.roadAssistanceCardGroupList.add(cardGroup);
										}
									}
									else
									{
										wsCallStatus = "error";
										wsCallMessage = "Structura raspunsului serverului este invalida.";
									}

								}
								else
								{
									wsCallStatus = "error";
									JSONObject data = obj.getJSONObject("data");
									wsCallMessage = data.getString("message");
								}
							}
							else
							{
								wsCallStatus = "error";
								wsCallMessage = "Structura raspunsului serverului este invalida.";
							}

						}
						else
						{
							wsCallStatus = "error";
							wsCallMessage = "Structura raspunsului serverului este invalida.";
						}

					}
					else
					{
						wsCallStatus = "error";
						wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
					}
				}
				catch (Exception e)
				{
					// Any exception, including a parse failure partway through, ends the parsing
					// and becomes an error dialog with its localized message.
					Logger.e(e);
					
					wsCallStatus = "error";
					wsCallMessage = e.getLocalizedMessage();
				}

				progressDialog.dismiss();
				// No dialog is shown once the activity is finishing, because there would be no
				// screen left to attach it to.
				if (!wsCallStatus.equalsIgnoreCase("success") && !isFinishing())
				{
					new AlertDialog.Builder(getContext())
							.setTitle("Eroare")
							.setMessage(wsCallMessage)
							.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialogInterface, int i)
								{
									dialogInterface.dismiss();
								}
							})
							.show();
				}
				else
				{
					// loadList rebuilds views, so it is posted to the UI thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							loadList();
						}
					});
				}
			}
			
			// Request failures show a generic message and leave the cached groups unchanged.
			public void onError(WebRequest.Response.Status status, WebRequest.Response response)
			{
				progressDialog.dismiss();
				if (!isFinishing())
				{
					new AlertDialog.Builder(getContext())
						.setMessage("A aparut o eroare la trimiterea cererii")
						.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						})
						.show();
				}
			}
		});
	}
	
	private void loadList()
	{
		mainList.removeAllViews();
		
		listText1.setText("");
		listText2.setText("");
		listText3.setText("");

		// If there are fewer groups than tabs, for example before the first fetch or when the
		// server sends a single group, the list and texts simply stay empty.
		if (currentSelectedTab < SollenoApplication.roadAssistanceCardGroupList.size())
		{
			RoadAssistanceCardGroupObject cardGroup = SollenoApplication.roadAssistanceCardGroupList.get(currentSelectedTab);
			if (!cardGroup.cardsHeaderInfo.isEmpty())
			{
				listText1.setText(cardGroup.cardsHeaderInfo);
			}
			if (!cardGroup.cardsFooterInfo.isEmpty())
			{
				listText3.setText("*" + cardGroup.cardsFooterInfo);
			}

			for (int i = 0; i < cardGroup.cards.size(); i++)
			{
				RoadAssistanceCardObject card = cardGroup.cards.get(i);

				View item = getLayoutInflater().inflate(R.layout.road_assistance_card_list_item, mainList, false);

				View buttonDetails = item.findViewById(R.id.item);
				TextView name = (TextView) item.findViewById(R.id.name);
				TextView description = (TextView) item.findViewById(R.id.description);
				TextView price = (TextView) item.findViewById(R.id.price);
				TextView oldPrice = (TextView) item.findViewById(R.id.oldPrice);
				RelativeLayout box = (RelativeLayout) item.findViewById(R.id.box);
				ImageView logo = (ImageView) item.findViewById(R.id.logo);
				TextView payment = (TextView) item.findViewById(R.id.payment);

				name.setText("Card " + card.cardTitle);
				description.setText(card.cardDescription);
				price.setText(card.cardReducedPrice + " " + card.cardPriceCurrency);
				oldPrice.setText(card.cardOriginalPrice + " " + card.cardPriceCurrency);
				oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				payment.setText("Plata: " + card.cardPaymentTypes);

				// A reduced price of "0" or "" means no discount: the original price becomes the
				// shown price, and the struck-through old price is cleared.
				if (card.cardReducedPrice.equalsIgnoreCase("0") || card.cardReducedPrice.equalsIgnoreCase(""))
				{
					price.setText(card.cardOriginalPrice + " " + card.cardPriceCurrency);
					oldPrice.setText("");
				}

				// The row's box background must be a LayerDrawable with a GradientDrawable layer
				// whose id is roundedRect. Color.parseColor throws IllegalArgumentException for a
				// color string it cannot parse.
				LayerDrawable bgDrawable = (LayerDrawable) box.getBackground();
				GradientDrawable shape = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.roundedRect);
				shape.setColor(Color.parseColor(card.cardImgColor));

				// Annual cards get the black logo and black title; every other card gets white.
				if (card.isAnnual())
				{
					logo.setImageResource(R.drawable.road_assistance_cardlist_logo_black);
					name.setTextColor(Color.BLACK);
				}
				else
				{
					logo.setImageResource(R.drawable.road_assistance_cardlist_logo_white);
					name.setTextColor(Color.WHITE);
				}

				// The index is captured so the click looks the card up at click time in the group
				// for currentSelectedTab. The list is rebuilt on every tab change, so that is the
				// group this row came from.
				final int card_index = i;
				buttonDetails.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The details screen gets the card through this static field, not through
						// intent extras.
						SollenoApplication.roadAssistanceSelectedCard = SollenoApplication.roadAssistanceCardGroupList.get(currentSelectedTab).cards.get(card_index);

						RoadAssistanceCardDetailsActivity_.intent(RoadAssistanceCardListActivity.this).start();
					}
				});

				mainList.addView(item);
			}
		}
	}
	
}

/*
 * Binds the road-assistance card details screen: after a layout is set, it looks up every widget
 * by id into fields inherited from RoadAssistanceCardDetailsActivity and wires taps to that
 * class's handler methods. Control runs from onCreate to setContentView, whose overrides call
 * afterSetContentView_. That method fills the view fields, registers the click listeners and then
 * calls afterViews, so the superclass logic runs only once every field and listener is in place.
 * The static intent method returns a small fluent builder that creates and starts an explicit
 * Intent aimed at this class.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quaterio.solleno.R;

/**
 * Adds view binding and click forwarding to RoadAssistanceCardDetailsActivity. Because it is final
 * and targeted by the builder's Intent, this subclass is the type the platform actually
 * instantiates when the screen opens.
 */
public final class RoadAssistanceCardDetailsActivity_
    extends RoadAssistanceCardDetailsActivity
{

    /**
     * The order here matters: init_ runs before the superclass sees the bundle, and the layout is
     * set last. Setting the layout goes through the overridden setContentView, which is what
     * triggers all view lookups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so anything done here is in place before the superclass's
        // own onCreate logic.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Dispatches to the setContentView(int) override below, so the inherited view fields are
        // filled and afterViews runs during this call, after super.onCreate has already returned.
        setContentView(R.layout.road_assistance_card_details_activity);
    }

    /**
     * Its body is empty, so the saved-instance bundle passed in is not read by this class.
     */
    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Runs after every setContentView overload, once the layout is inflated. It first fills the
     * inherited fields, then attaches listeners, and calls afterViews last. findViewById returns
     * null for an id missing from the current layout, so a field can end up null. If the widget's
     * real class does not match the cast, a ClassCastException is thrown here, before any listener
     * is set.
     */
    private void afterSetContentView_() {
        // Each assignment is an independent lookup, so their order is irrelevant. Adding a widget
        // means declaring the field in the superclass and adding one line here with a cast
        // matching the layout's widget type.
        this.feature_2_8_range = ((TextView) findViewById(R.id.feature_2_8_range));
        this.description = ((TextView) findViewById(R.id.description));
        this.feature_1_2_icon = ((ImageView) findViewById(R.id.feature_1_2_icon));
        this.feature_2_expand_label = ((TextView) findViewById(R.id.feature_2_expand_label));
        this.feature_4_expand_info = ((TextView) findViewById(R.id.feature_4_expand_info));
        this.feature_5_expand_status = ((TextView) findViewById(R.id.feature_5_expand_status));
        this.feature_5_expand_icon = ((ImageView) findViewById(R.id.feature_5_expand_icon));
        this.feature_2_5_info = ((ImageView) findViewById(R.id.feature_2_5_info));
        this.feature_5_icon = ((ImageView) findViewById(R.id.feature_5_icon));
        // The feature_N TableRow fields are also used as click targets further down. The rows are
        // looked up again by id there, so the field and the listener target are the same view
        // object but reached separately.
        this.feature_2 = ((TableRow) findViewById(R.id.feature_2));
        this.feature_1_expand_info = ((TextView) findViewById(R.id.feature_1_expand_info));
        this.feature_1_6_label = ((TextView) findViewById(R.id.feature_1_6_label));
        this.feature_4_2_icon = ((ImageView) findViewById(R.id.feature_4_2_icon));
        this.feature_3_2_label = ((TextView) findViewById(R.id.feature_3_2_label));
        this.feature_2_7_label = ((TextView) findViewById(R.id.feature_2_7_label));
        this.feature_4_1_icon = ((ImageView) findViewById(R.id.feature_4_1_icon));
        this.feature_2_range = ((TextView) findViewById(R.id.feature_2_range));
        this.feature_1_2_info = ((TextView) findViewById(R.id.feature_1_2_info));
        this.feature_3 = ((TableRow) findViewById(R.id.feature_3));
        this.feature_3_1_status = ((ImageView) findViewById(R.id.feature_3_1_status));
        this.feature_3_3_status = ((ImageView) findViewById(R.id.feature_3_3_status));
        this.feature_2_7_icon = ((ImageView) findViewById(R.id.feature_2_7_icon));
        this.feature_2_2 = ((TableRow) findViewById(R.id.feature_2_2));
        this.feature_4_1 = ((TableRow) findViewById(R.id.feature_4_1));
        this.feature_4_2_range = ((TextView) findViewById(R.id.feature_4_2_range));
        this.feature_1_6_icon = ((ImageView) findViewById(R.id.feature_1_6_icon));
        this.feature_1_3_status = ((ImageView) findViewById(R.id.feature_1_3_status));
        this.feature_4 = ((TableRow) findViewById(R.id.feature_4));
        this.feature_1_2 = ((TableRow) findViewById(R.id.feature_1_2));
        this.feature_3_3_range = ((TextView) findViewById(R.id.feature_3_3_range));
        this.feature_1_2_label = ((TextView) findViewById(R.id.feature_1_2_label));
        this.feature_3_3 = ((TableRow) findViewById(R.id.feature_3_3));
        this.feature_5_2_status = ((ImageView) findViewById(R.id.feature_5_2_status));
        this.feature_2_label = ((TextView) findViewById(R.id.feature_2_label));
        this.feature_2_4_range = ((TextView) findViewById(R.id.feature_2_4_range));
        this.feature_2_expand = ((TableRow) findViewById(R.id.feature_2_expand));
        this.feature_5_1 = ((TableRow) findViewById(R.id.feature_5_1));
        this.feature_5 = ((TableRow) findViewById(R.id.feature_5));
        this.feature_1_1_info = ((TextView) findViewById(R.id.feature_1_1_info));
        this.feature_2_1_info = ((ImageView) findViewById(R.id.feature_2_1_info));
        this.feature_2_2_range = ((TextView) findViewById(R.id.feature_2_2_range));
        this.coverage_label = ((TextView) findViewById(R.id.coverage_label));
        this.feature_2_expand_icon = ((ImageView) findViewById(R.id.feature_2_expand_icon));
        this.feature_3_1 = ((TableRow) findViewById(R.id.feature_3_1));
        this.feature_1_1_status = ((ImageView) findViewById(R.id.feature_1_1_status));
        this.feature_2_1 = ((TableRow) findViewById(R.id.feature_2_1));
        this.feature_2_1_range = ((TextView) findViewById(R.id.feature_2_1_range));
        this.feature_2_6_label = ((TextView) findViewById(R.id.feature_2_6_label));
        this.feature_2_2_label = ((TextView) findViewById(R.id.feature_2_2_label));
        this.feature_2_7_range = ((TextView) findViewById(R.id.feature_2_7_range));
        this.feature_4_2 = ((TableRow) findViewById(R.id.feature_4_2));
        this.feature_5_2_info = ((ImageView) findViewById(R.id.feature_5_2_info));
        // Bound as a LinearLayout. No click listener is attached to this id in this method.
        this.sms = ((LinearLayout) findViewById(R.id.sms));
        this.feature_4_2_info = ((ImageView) findViewById(R.id.feature_4_2_info));
        this.feature_5_3_range = ((TextView) findViewById(R.id.feature_5_3_range));
        this.feature_3_range = ((TextView) findViewById(R.id.feature_3_range));
        this.feature_5_3_icon = ((ImageView) findViewById(R.id.feature_5_3_icon));
        this.feature_4_expand = ((TableRow) findViewById(R.id.feature_4_expand));
        this.feature_5_3_status = ((ImageView) findViewById(R.id.feature_5_3_status));
        this.feature_2_8_icon = ((ImageView) findViewById(R.id.feature_2_8_icon));
        this.feature_5_3_label = ((TextView) findViewById(R.id.feature_5_3_label));
        this.feature_5_3_info = ((ImageView) findViewById(R.id.feature_5_3_info));
        this.feature_1_3_label = ((TextView) findViewById(R.id.feature_1_3_label));
        this.feature_2_3_range = ((TextView) findViewById(R.id.feature_2_3_range));
        this.feature_4_1_info = ((ImageView) findViewById(R.id.feature_4_1_info));
        this.feature_1_4 = ((TableRow) findViewById(R.id.feature_1_4));
        this.feature_4_icon = ((ImageView) findViewById(R.id.feature_4_icon));
        // The top-level feature_N_status widgets are cast to TextView, while most numbered sub-row
        // status widgets such as feature_1_1_status are ImageView. The cast must match whatever
        // the layout declares for that id.
        this.feature_1_status = ((TextView) findViewById(R.id.feature_1_status));
        this.feature_3_label = ((TextView) findViewById(R.id.feature_3_label));
        this.feature_2_8_info = ((ImageView) findViewById(R.id.feature_2_8_info));
        this.feature_1_4_label = ((TextView) findViewById(R.id.feature_1_4_label));
        this.feature_2_expand_status = ((TextView) findViewById(R.id.feature_2_expand_status));
        this.feature_2_3_info = ((ImageView) findViewById(R.id.feature_2_3_info));
        // Like description, price, payment and the coverage fields, this is a plain TextView
        // reference. This class only stores it; any text is set elsewhere.
        this.categoryDescription = ((TextView) findViewById(R.id.categoryDescription));
        this.feature_2_2_info = ((ImageView) findViewById(R.id.feature_2_2_info));
        this.feature_5_expand = ((TableRow) findViewById(R.id.feature_5_expand));
        this.feature_2_1_status = ((ImageView) findViewById(R.id.feature_2_1_status));
        this.feature_2_7_status = ((ImageView) findViewById(R.id.feature_2_7_status));
        this.feature_3_2_icon = ((ImageView) findViewById(R.id.feature_3_2_icon));
        this.feature_5_1_status = ((ImageView) findViewById(R.id.feature_5_1_status));
        this.feature_1_expand_label = ((TextView) findViewById(R.id.feature_1_expand_label));
        this.feature_2_5_range = ((TextView) findViewById(R.id.feature_2_5_range));
        this.feature_3_1_range = ((TextView) findViewById(R.id.feature_3_1_range));
        this.feature_1_3_info = ((TextView) findViewById(R.id.feature_1_3_info));
        this.feature_1_expand_range = ((TextView) findViewById(R.id.feature_1_expand_range));
        this.feature_1_5_icon = ((ImageView) findViewById(R.id.feature_1_5_icon));
        this.feature_1_6 = ((TableRow) findViewById(R.id.feature_1_6));
        this.feature_1_3_icon = ((ImageView) findViewById(R.id.feature_1_3_icon));
        this.feature_5_1_label = ((TextView) findViewById(R.id.feature_5_1_label));
        this.feature_3_4_label = ((TextView) findViewById(R.id.feature_3_4_label));
        this.feature_4_expand_icon = ((ImageView) findViewById(R.id.feature_4_expand_icon));
        this.feature_1_1_icon = ((ImageView) findViewById(R.id.feature_1_1_icon));
        this.feature_1_5 = ((TableRow) findViewById(R.id.feature_1_5));
        this.feature_1_1_range = ((TextView) findViewById(R.id.feature_1_1_range));
        this.feature_5_range = ((TextView) findViewById(R.id.feature_5_range));
        this.feature_2_5_status = ((ImageView) findViewById(R.id.feature_2_5_status));
        this.price = ((TextView) findViewById(R.id.price));
        this.feature_2_info = ((TextView) findViewById(R.id.feature_2_info));
        this.feature_2_5_label = ((TextView) findViewById(R.id.feature_2_5_label));
        this.feature_5_2_label = ((TextView) findViewById(R.id.feature_5_2_label));
        this.feature_1_4_status = ((ImageView) findViewById(R.id.feature_1_4_status));
        this.feature_3_icon = ((ImageView) findViewById(R.id.feature_3_icon));
        this.feature_1_4_range = ((TextView) findViewById(R.id.feature_1_4_range));
        this.feature_4_1_range = ((TextView) findViewById(R.id.feature_4_1_range));
        this.feature_1_6_range = ((TextView) findViewById(R.id.feature_1_6_range));
        this.feature_2_7 = ((TableRow) findViewById(R.id.feature_2_7));
        this.feature_5_3 = ((TableRow) findViewById(R.id.feature_5_3));
        this.feature_5_2_icon = ((ImageView) findViewById(R.id.feature_5_2_icon));
        this.feature_5_1_info = ((ImageView) findViewById(R.id.feature_5_1_info));
        this.feature_3_3_info = ((ImageView) findViewById(R.id.feature_3_3_info));
        this.feature_1_5_range = ((TextView) findViewById(R.id.feature_1_5_range));
        this.feature_2_4_label = ((TextView) findViewById(R.id.feature_2_4_label));
        this.feature_4_2_status = ((ImageView) findViewById(R.id.feature_4_2_status));
        this.feature_2_3_icon = ((ImageView) findViewById(R.id.feature_2_3_icon));
        this.feature_2_6_range = ((TextView) findViewById(R.id.feature_2_6_range));
        this.feature_2_8_label = ((TextView) findViewById(R.id.feature_2_8_label));
        this.feature_3_2_status = ((ImageView) findViewById(R.id.feature_3_2_status));
        this.feature_5_label = ((TextView) findViewById(R.id.feature_5_label));
        this.feature_4_range = ((TextView) findViewById(R.id.feature_4_range));
        this.feature_4_expand_range = ((TextView) findViewById(R.id.feature_4_expand_range));
        this.feature_2_4 = ((TableRow) findViewById(R.id.feature_2_4));
        this.feature_3_expand_status = ((TextView) findViewById(R.id.feature_3_expand_status));
        this.feature_5_2 = ((TableRow) findViewById(R.id.feature_5_2));
        this.feature_1_2_status = ((ImageView) findViewById(R.id.feature_1_2_status));
        this.feature_3_4_info = ((ImageView) findViewById(R.id.feature_3_4_info));
        this.feature_2_6 = ((TableRow) findViewById(R.id.feature_2_6));
        this.feature_4_info = ((TextView) findViewById(R.id.feature_4_info));
        this.feature_2_expand_range = ((TextView) findViewById(R.id.feature_2_expand_range));
        this.feature_3_expand_info = ((TextView) findViewById(R.id.feature_3_expand_info));
        this.feature_5_info = ((TextView) findViewById(R.id.feature_5_info));
        this.feature_3_info = ((TextView) findViewById(R.id.feature_3_info));
        this.feature_2_1_label = ((TextView) findViewById(R.id.feature_2_1_label));
        this.feature_3_1_label = ((TextView) findViewById(R.id.feature_3_1_label));
        this.feature_5_1_range = ((TextView) findViewById(R.id.feature_5_1_range));
        this.feature_1_expand_icon = ((ImageView) findViewById(R.id.feature_1_expand_icon));
        this.feature_1 = ((TableRow) findViewById(R.id.feature_1));
        this.feature_3_expand_label = ((TextView) findViewById(R.id.feature_3_expand_label));
        this.feature_1_label = ((TextView) findViewById(R.id.feature_1_label));
        this.feature_2_5_icon = ((ImageView) findViewById(R.id.feature_2_5_icon));
        this.payment = ((TextView) findViewById(R.id.payment));
        this.feature_1_4_info = ((TextView) findViewById(R.id.feature_1_4_info));
        this.feature_3_expand_icon = ((ImageView) findViewById(R.id.feature_3_expand_icon));
        this.feature_5_expand_info = ((TextView) findViewById(R.id.feature_5_expand_info));
        // Unlike neighbouring sub-row status views, feature_2_4_status is cast to TextView.
        // Changing it to an ImageView in the layout would throw a ClassCastException at this line.
        this.feature_2_4_status = ((TextView) findViewById(R.id.feature_2_4_status));
        this.feature_3_expand = ((TableRow) findViewById(R.id.feature_3_expand));
        this.feature_1_1 = ((TableRow) findViewById(R.id.feature_1_1));
        this.feature_2_expand_info = ((TextView) findViewById(R.id.feature_2_expand_info));
        this.feature_3_1_info = ((ImageView) findViewById(R.id.feature_3_1_info));
        this.feature_1_expand_status = ((TextView) findViewById(R.id.feature_1_expand_status));
        this.feature_3_expand_range = ((TextView) findViewById(R.id.feature_3_expand_range));
        this.feature_2_3_label = ((TextView) findViewById(R.id.feature_2_3_label));
        this.feature_4_2_label = ((TextView) findViewById(R.id.feature_4_2_label));
        this.feature_2_3 = ((TableRow) findViewById(R.id.feature_2_3));
        this.feature_2_6_info = ((ImageView) findViewById(R.id.feature_2_6_info));
        this.feature_3_2 = ((TableRow) findViewById(R.id.feature_3_2));
        this.feature_2_8_status = ((ImageView) findViewById(R.id.feature_2_8_status));
        this.feature_3_3_label = ((TextView) findViewById(R.id.feature_3_3_label));
        this.feature_2_4_info = ((ImageView) findViewById(R.id.feature_2_4_info));
        this.feature_1_5_status = ((ImageView) findViewById(R.id.feature_1_5_status));
        this.feature_2_6_status = ((ImageView) findViewById(R.id.feature_2_6_status));
        this.feature_5_status = ((TextView) findViewById(R.id.feature_5_status));
        this.feature_1_6_status = ((ImageView) findViewById(R.id.feature_1_6_status));
        this.feature_1_2_range = ((TextView) findViewById(R.id.feature_1_2_range));
        this.feature_3_4_range = ((TextView) findViewById(R.id.feature_3_4_range));
        this.feature_2_1_icon = ((ImageView) findViewById(R.id.feature_2_1_icon));
        this.feature_5_2_range = ((TextView) findViewById(R.id.feature_5_2_range));
        this.feature_1_5_info = ((TextView) findViewById(R.id.feature_1_5_info));
        this.feature_5_expand_label = ((TextView) findViewById(R.id.feature_5_expand_label));
        this.feature_1_6_info = ((TextView) findViewById(R.id.feature_1_6_info));
        this.feature_1_expand = ((TableRow) findViewById(R.id.feature_1_expand));
        this.feature_1_3_range = ((TextView) findViewById(R.id.feature_1_3_range));
        this.feature_2_status = ((TextView) findViewById(R.id.feature_2_status));
        this.feature_1_3 = ((TableRow) findViewById(R.id.feature_1_3));
        this.feature_5_expand_range = ((TextView) findViewById(R.id.feature_5_expand_range));
        this.feature_2_4_icon = ((ImageView) findViewById(R.id.feature_2_4_icon));
        this.feature_2_6_icon = ((ImageView) findViewById(R.id.feature_2_6_icon));
        this.feature_3_3_icon = ((ImageView) findViewById(R.id.feature_3_3_icon));
        this.feature_3_4_icon = ((ImageView) findViewById(R.id.feature_3_4_icon));
        this.feature_2_3_status = ((ImageView) findViewById(R.id.feature_2_3_status));
        this.feature_2_2_icon = ((ImageView) findViewById(R.id.feature_2_2_icon));
        this.feature_2_7_info = ((ImageView) findViewById(R.id.feature_2_7_info));
        this.feature_1_info = ((TextView) findViewById(R.id.feature_1_info));
        this.feature_4_1_label = ((TextView) findViewById(R.id.feature_4_1_label));
        this.feature_4_1_status = ((ImageView) findViewById(R.id.feature_4_1_status));
        this.feature_4_expand_label = ((TextView) findViewById(R.id.feature_4_expand_label));
        this.feature_3_4_status = ((ImageView) findViewById(R.id.feature_3_4_status));
        this.feature_3_2_range = ((TextView) findViewById(R.id.feature_3_2_range));
        this.feature_4_expand_status = ((TextView) findViewById(R.id.feature_4_expand_status));
        this.feature_3_4 = ((TableRow) findViewById(R.id.feature_3_4));
        this.feature_1_4_icon = ((ImageView) findViewById(R.id.feature_1_4_icon));
        this.feature_3_1_icon = ((ImageView) findViewById(R.id.feature_3_1_icon));
        this.feature_1_5_label = ((TextView) findViewById(R.id.feature_1_5_label));
        this.feature_4_label = ((TextView) findViewById(R.id.feature_4_label));
        this.feature_2_5 = ((TableRow) findViewById(R.id.feature_2_5));
        this.feature_2_icon = ((ImageView) findViewById(R.id.feature_2_icon));
        this.feature_5_1_icon = ((ImageView) findViewById(R.id.feature_5_1_icon));
        this.feature_2_8 = ((TableRow) findViewById(R.id.feature_2_8));
        this.feature_3_2_info = ((ImageView) findViewById(R.id.feature_3_2_info));
        this.feature_4_status = ((TextView) findViewById(R.id.feature_4_status));
        this.feature_3_status = ((TextView) findViewById(R.id.feature_3_status));
        // feature_6 is stored as a TableRow, but unlike feature_1 through feature_5 it gets no
        // click listener in this method.
        this.feature_6 = ((TableRow) findViewById(R.id.feature_6));
        this.feature_1_icon = ((ImageView) findViewById(R.id.feature_1_icon));
        this.feature_1_range = ((TextView) findViewById(R.id.feature_1_range));
        this.feature_2_2_status = ((ImageView) findViewById(R.id.feature_2_2_status));
        this.coverage_text = ((TextView) findViewById(R.id.coverage_text));
        // At this point all field assignments are done. Listener setup below looks each target up
        // again rather than reading these fields.
        this.feature_1_1_label = ((TextView) findViewById(R.id.feature_1_1_label));
        {
            // Each listener block sits in its own braces so every block can reuse the local name
            // view. The null check skips registration when the current layout has no such id, so a
            // missing widget leaves no handler rather than raising a NullPointerException.
            View view = findViewById(R.id.feature_1_6_info);
            if (view!= null) {
                // Each anonymous listener holds an implicit reference to this activity and
                // forwards the tap with no arguments. The tapped View is not passed on, so the
                // superclass method must know from its name which widget fired.
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        // The qualified RoadAssistanceCardDetailsActivity_.this is needed because
                        // a bare this inside the anonymous class would refer to the listener, not
                        // the activity.
                        RoadAssistanceCardDetailsActivity_.this.feature16InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_3_1_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature31InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_5_3_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature53InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_3_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature23InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_5_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature25InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_8_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature28InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_4_2_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature42InfoClicked();
                    }

                }
                );
            }
        }
        {
            // The whole feature_4 row is the tap target, so a tap anywhere on the row that isn't
            // consumed by a child view reaches feature4Clicked. Its info children have their own
            // listeners, for example feature_4_1_info above.
            View view = findViewById(R.id.feature_4);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature4Clicked();
                    }

                }
                );
            }
        }
        {
            // The expand rows (feature_N_expand) get their own handlers, separate from the main
            // feature_N row handlers. A tap on feature_3 and a tap on feature_3_expand therefore
            // reach different superclass methods.
            View view = findViewById(R.id.feature_3_expand);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature3ExpandClicked();
                    }

                }
                );
            }
        }
        {
            // btn_continue is not stored in any field; it is only looked up here to attach the
            // continue handler. If the layout lacks that id, continuing never triggers from this
            // screen.
            View view = findViewById(R.id.btn_continue);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.btnContinueClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_3_4_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature34InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_5);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature5Clicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_7_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature27InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_3_2_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature32InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_3);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature3Clicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature2Clicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_expand);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature2ExpandClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_4_1_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature41InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_1);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature1Clicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_2_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature22InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_1_2_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature12InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_5_1_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature51InfoClicked();
                    }

                }
                );
            }
        }
        {
            // feature_1_1_info is bound above as a TextView while the feature_2_x info views are
            // ImageView. Listener lookup uses plain View, so either type receives the same click
            // forwarding.
            View view = findViewById(R.id.feature_1_1_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature11InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_4_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature24InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_4_expand);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature4ExpandClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_3_3_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature33InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_1_4_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature14InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_1_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature21InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_1_expand);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature1ExpandClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_1_3_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature13InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_5_2_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature52InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_2_6_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature26InfoClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.feature_1_5_info);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature15InfoClicked();
                    }

                }
                );
            }
        }
        {
            // This is the last listener block before afterViews, so every handler is attached
            // before superclass setup logic runs.
            View view = findViewById(R.id.feature_5_expand);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        RoadAssistanceCardDetailsActivity_.this.feature5ExpandClicked();
                    }

                }
                );
            }
        }
        // Called last so the superclass sees all fields assigned and all listeners attached.
        // Because afterSetContentView_ runs on each setContentView call, a second call repeats the
        // lookups, replaces every listener and runs afterViews again.
        afterViews();
    }

    /**
     * Each of the three setContentView overloads calls the platform method first and binding
     * second. Binding first would find no views, because the layout would not yet be attached.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This is the hook that makes onCreate's single setContentView call populate every
        // inherited view field.
        afterSetContentView_();
    }

    /**
     * This overload and the one below cover layouts supplied as a View object, so binding happens
     * however the content is set. findViewById then searches the given view tree, and ids not in
     * that tree stay null.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * Entry point for opening this screen. For example, intent(ctx).flags(f).start() builds an
     * explicit Intent for this class, sets its flags and launches it from ctx.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Fluent holder for one Intent. flags returns the builder itself so calls chain, while get,
     * start and startForResult end the chain.
     */
    public static class IntentBuilder_ {

        /**
         * Used only to launch. Whether it is an Activity decides how startForResult behaves.
         */
        private Context context_;
        /**
         * Created once in the constructor and reused by every later call, so all flags calls and
         * launches act on this same instance.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Explicit component Intent: the target class is fixed, so no intent-filter resolution
            // is involved and no extras are added by this builder.
            intent_ = new Intent(context, RoadAssistanceCardDetailsActivity_.class);
        }

        /**
         * Returns the live instance, not a copy. Changes the caller makes, such as putExtra, also
         * show up if start or startForResult is called afterwards.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces the whole flag set rather than OR-ing into it. For example, flags(A)
         * followed by flags(B) leaves only B set, so callers wanting both must pass A | B in one
         * call.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Launches with the stored context. Android requires FLAG_ACTIVITY_NEW_TASK when that
         * context is not an Activity, and this builder sets no flags unless flags is called.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Results can only be delivered to an Activity, so the request code is used only on that
         * path.
         */
        public void startForResult(int requestCode) {
            // The instanceof check decides the path. A Service or Application context fails it and
            // falls through to the plain launch.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                // Fallback for non-Activity contexts: the screen still opens, but requestCode is
                // dropped and no onActivityResult callback will follow.
                context_.startActivity(intent_);
            }
        }

    }

}

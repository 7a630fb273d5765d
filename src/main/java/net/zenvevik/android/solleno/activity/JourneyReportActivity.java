/*
 * Shows a read-only summary of the journey held in DataStore. Each @AttachText method formats one
 * value for its text view, and attachData in onResume fills them from currentJourney. Distance,
 * average fuel price and distance per day are worked out here from the journey's kilometre
 * readings, costs and duration. The action-bar button hands the same journey back to DataStore and
 * opens NewJourneyActivity_ in edit mode, closing this screen.
 */
package net.zenvevik.android.solleno.activity;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import java.text.Format;
import java.text.SimpleDateFormat;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;

@EActivity(R.layout._journey_report_activity)
public class JourneyReportActivity extends ActivityBaseWhite
{
    /**
     * Day, abbreviated month and four-digit year; month names follow the default locale.
     */
    private String DATEFORMAT = "dd MMM yyyy";
    private String LEI_LITRE = " RON / litru";
    private String RON = " RON";
    private String KM = " KM";

    @Extra
    protected long journeyID;

    private Journey currentJourney;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-read on every resume, so changes made on another screen appear when the user returns.
        currentJourney = DataStore.getInstance().journey;

        attachData();
    }

    @Override
    public int getActinobarRightLayoutID()
    {
        return R.layout._actionbar_edit_button;
    }

    @AttachText(R.id.JurnalCalatorie_Data)
    public String setDate()
    {
        Format formatter;
        String date;

        formatter = new SimpleDateFormat(DATEFORMAT);
        // Both beginningDate and endDate are formatted, so the range needs both ends set.
        date = formatter.format(currentJourney.beginningDate.getTime());
        date += " - ";
        date += formatter.format(currentJourney.endDate.getTime());

        return date;
    }

    @AttachText(R.id.JurnalCalatorie_Titlu)
    public String setTitle()
    {
        return currentJourney.title;
    }

    @AttachText(R.id.JurnalCalatorie_KmPerCost)
    public String setKmPerCost()
    {
        String message;

        // Distance is endKm minus beginningKm. For example, readings of 1200 and 1650 show "450 km
        // / " followed by the total cost.
        message = String.valueOf(currentJourney.endKm - currentJourney.beginningKm);
        message += " km / ";
        message += String.valueOf(currentJourney.cost);
        message += RON;

        return message;
    }

    @AttachText(R.id.JurnalCalatorie_Notes)
    public String setNotes()
    {
        return currentJourney.notes;
    }

    @AttachText(R.id.JurnalCalatorie_CostTotal)
    public String setTotalCost()
    {
        String message;

        message = String.valueOf(currentJourney.cost);
        message += RON;

        return message;
    }

    @AttachText(R.id.JurnalCalatorie_PretCombustibil)
    public String setFuelCost()
    {
        String message;

        message = String.valueOf(currentJourney.getFuelSuppliesCost());
        message += RON;

        return message;
    }

    @AttachText(R.id.JurnalCalatorie_LitriCombustibil)
    public String setFuelQuantity()
    {
        return String.valueOf(currentJourney.getFuelQuantity());
    }

    @AttachText(R.id.JurnalCalatorie_NrAlimentari)
    public String setFuelSuppliesNr()
    {
        return String.valueOf(currentJourney.fuelSupplyList.size());
    }

    @AttachText(R.id.JurnalCalatorie_PretMediuCarburanti)
    public String setFuelMediumValue()
    {
        // Average price is fuel cost divided by litres; for example, 200 RON over 40 litres shows
        // 5.0. Zero litres shows 0.0 instead of dividing.
        double mPrice = currentJourney.getFuelQuantity() == 0 ? 0 : (double) currentJourney.getFuelSuppliesCost() / currentJourney.getFuelQuantity();
        return String.valueOf(mPrice) + LEI_LITRE;
    }

    @AttachText(R.id.JurnalCalatorie_AltiCosturi)
    public String setOtherExpensesCost()
    {
        String message;

        message = String.valueOf(currentJourney.getExpensesCost());
        message += RON;

        return message;
    }

    @AttachText(R.id.JurnalCalatorie_DistantaParcursa)
    public String setDistance()
    {
        String message;

        message = String.valueOf(currentJourney.endKm - currentJourney.beginningKm);
        message += KM;

        return message;
    }

    @AttachText(R.id.JurnalCalatorie_DistantaParcursaZi)
    public String setDistancePerDay()
    {
        // The double cast makes the division fractional; for example, 450 km over 4 days gives
        // 112.5.
        double distPerDay = (double) (currentJourney.endKm - currentJourney.beginningKm) / currentJourney.getDurationInDays();
        return String.valueOf(distPerDay);
    }

    @AttachText(R.id.JurnalCalatorie_DaysNo)
    public String setDaysNr()
    {
        return String.valueOf(currentJourney.getDurationInDays());
    }

    @Override
    public void commandDispatched(Command command)
    {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
        {
            // The journey is written back so the edit screen works on it. finish removes this
            // report from the back stack.
            DataStore.getInstance().journey = currentJourney;
            NewJourneyActivity_.intent(this).onEditMode(true).start();
            finish();
        } else
            super.commandDispatched(command);
    }
}

/*
 * Runs the financial calculator flow against the test backend: the search form's check of the
 * amount, the server's offers, the pre-scoring questionnaire, and the contact form whose request
 * ends up in the backend's services area. answer ticks yes or no on each question row and sends
 * the questionnaire. preScoringRules opens the questionnaire directly with a creditList extra and
 * works through refused and accepted answer sets. PaidServiceScreens.appStops runs after each
 * test.
 */
package net.zenvevik.android.solleno.activity;

import static com.quaterio.solleno.AppHost.next;
import static net.zenvevik.android.solleno.activity.PaidServiceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;
import backend.ServicesArea;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditJobTest extends BackendTestBase {
    @After
    public void appStops() {
        PaidServiceScreens.appStops();
    }

    static void answer(CalculatorFinanciar_PreScoringActivity_ scoring, int... yes) {
        // Rows are laid out first so getChildAt can reach each one.
        ViewGroup list = laidOut(scoring.findViewById(R.id.lstQuestions));
        for (int i = 0; i < yes.length; i++)
            list.getChildAt(i).findViewById(yes[i] == 1 ? R.id.scoring_item_yes_ll : R.id.scoring_item_no_ll).performClick();
        scoring.findViewById(R.id.button_view).performClick();
    }

    /** Credit search, the server's results, the five pre-scoring answers, the contact form saved. */
    @Test
    public void financialCalculator() throws Exception {
        // Home action 12 opens the calculator.
        CalculatorFinanciar_ calc = next(homeAction(12), CalculatorFinanciar_.class);
        pick(calc.findViewById(R.id.avansValue), "20%");
        pick(calc.findViewById(R.id.perioadaValue), "5 ani");
        // no amount: the amount's label shows the error and nothing is searched
        calc.findViewById(R.id.cautaButton).performClick();
        // Without an amount, the amount's label takes the error colour and no activity is started.
        assertEquals(calc.getResources().getColor(R.color.label_Error), ((TextView) calc.findViewById(R.id.tv_power)).getCurrentTextColor());
        assertNull(shadowOf(calc).getNextStartedActivity());

        ((TextView) calc.findViewById(R.id.valoareAutoValue)).setText("60000");
        calc.findViewById(R.id.cautaButton).performClick();
        // The search is answered asynchronously, so the test waits until a started activity is
        // queued before taking it.
        assertTrue(AppHost.waitFor(() -> shadowOf(calc).peekNextStartedActivity() != null));
        CalculatorFinanciarResults_ results = next(calc, CalculatorFinanciarResults_.class);
        ViewGroup offers = laidOut(results.findViewById(R.id.rezultateFinale));
        System.out.println("Credit offers: " + texts(offers));
        // the server's offers, cheapest instalment first
        assertEquals("Dacia Bank - Credit Masina Noua", ((TextView) offers.getChildAt(0).findViewById(R.id.tvCalculatorResultsItem_bank)).getText().toString());
        assertEquals("987.12 RON", ((TextView) offers.getChildAt(0).findViewById(R.id.tvCalculatorResultsItem_rataLunara)).getText().toString());
        // Tapping the first offer's monthly instalment selects that offer before sending. Its link
        // later appears as arg5 of the saved request.
        offers.getChildAt(0).findViewById(R.id.rl_rata_lunara).performClick();
        results.findViewById(R.id.button_view).performClick();

        CalculatorFinanciar_PreScoringActivity_ scoring = next(results, CalculatorFinanciar_PreScoringActivity_.class);
        System.out.println("Pre-scoring: " + texts(scoring.findViewById(R.id.lstQuestions)));
        // All five answers yes gives the not-approved alert and no next screen. The next set is
        // accepted and opens the contact form.
        answer(scoring, 1, 1, 1, 1, 1);
        assertEquals(scoring.getString(R.string.CalculatorFinanciarSocring_NotApproved), alert());
        assertNull(shadowOf(scoring).getNextStartedActivity());
        answer(scoring, 1, 1, 1, 0, 0);

        CalculatorFinanciar_AfterScoring_ contact = next(scoring, CalculatorFinanciar_AfterScoring_.class);
        ((TextView) contact.findViewById(R.id.numeValue)).setText("Popescu");
        ((TextView) contact.findViewById(R.id.prenumeValue)).setText("Ana");
        ((TextView) contact.findViewById(R.id.emailValue)).setText("ana.popescu@mail.example");
        ((TextView) contact.findViewById(R.id.telefonValue)).setText("0721234567");
        ((TextView) contact.findViewById(R.id.orasValue)).setText("Cluj-Napoca");
        pick(contact.findViewById(R.id.judetValue), "Cluj");
        contact.findViewById(R.id.cautaButton).performClick();
        ServicesArea services = backend.area("services");
        // The request is sent asynchronously, so the test waits until the backend has recorded
        // one.
        assertTrue(AppHost.waitFor(() -> !services.creditRequests().isEmpty()));
        JSONObject saved = services.creditRequests().get(0);
        assertEquals("1", saved.getString("arg1"));
        // arg3 carries the 20 from the 20% down payment, and arg6 carries the five answers joined
        // with '|'.
        assertEquals("20", saved.getString("arg3"));
        assertEquals("https://credit.example/oferta/dacia-auto", saved.getString("arg5"));
        assertEquals("1|1|1|0|0", saved.getString("arg6"));
        assertEquals("Popescu", saved.getString("arg7"));
        assertEquals("Cluj", saved.getString("arg12"));
    }

    /** Pre-scoring: every question must be answered; ages, tenure and no arrears must pass; income or paid credits, either one. */
    @Test
    public void preScoringRules() {
        android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CalculatorFinanciar_PreScoringActivity_.class)
                .putExtra("creditList", "https://credit.example/oferta/alfa-auto");
        CalculatorFinanciar_PreScoringActivity_ scoring = org.robolectric.Robolectric.buildActivity(CalculatorFinanciar_PreScoringActivity_.class, in).setup().get();
        String notApproved = scoring.getString(R.string.CalculatorFinanciarSocring_NotApproved);
        answer(scoring, 1, 1, 1, 1);
        assertEquals(scoring.getString(R.string.CalculatorFinanciarSocring_PleaseAnswerAll), alert());
        // The refused sets are: first answer no; third answer no; second and fourth both no; and
        // fifth yes. The accepted set further down has the second no but the fourth yes, so either
        // of those two is enough.
        int[][] refused = {{0, 1, 1, 1, 0}, {1, 1, 0, 1, 0}, {1, 0, 1, 0, 0}, {1, 1, 1, 1, 1}};
        for (int[] a : refused) {
            answer(scoring, a);
            assertEquals(java.util.Arrays.toString(a), notApproved, alert());
            assertNull(shadowOf(scoring).getNextStartedActivity());
        }
        answer(scoring, 1, 0, 1, 1, 0);
        // An accepted questionnaire passes its answers on as the "answers" extra, joined with '|'.
        assertEquals("1|0|1|1|0", shadowOf(scoring).getNextStartedActivity().getStringExtra("answers"));
    }
}

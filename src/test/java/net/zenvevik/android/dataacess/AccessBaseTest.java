/*
 * Maps a small Reminder class to a reminders table through its @Model, @Id and @Field annotations
 * and registers it on a BaseDbHelper subclass. Insert, read, update and delete then run through an
 * AccessBase made fresh before each test. The fields cover long, String, int, boolean and double,
 * so each kind is written and read back. Title is the one column marked not nullable, and the last
 * test breaks that rule on purpose.
 */
package net.zenvevik.android.dataacess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * An @Model class stored through BaseDbHelper and AccessBase: insert, query, update and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessBaseTest {

    @Model(TableName = "reminders")
    public static class Reminder {
        /**
         * id is the generated key: insert writes it back onto the object, as the first test
         * checks.
         */
        @Id(Name = "id")
        long id;
        @Field(Name = "title", Nullable = false)
        String title;
        @Field(Name = "km")
        int km;
        @Field(Name = "done")
        boolean done;
        @Field(Name = "cost")
        double cost;

        public Reminder() {
        }

        Reminder(String title, int km, boolean done, double cost) {
            this.title = title;
            this.km = km;
            this.done = done;
            this.cost = cost;
        }
    }

    static class Db extends BaseDbHelper {
        Db(Context context) {
            // The database name and version 1 are fixed, and registerModel runs in the
            // constructor, before any AccessBase uses this helper.
            super(context, "access_base_test.db", 1);
            registerModel(Reminder.class);
        }
    }

    private AccessBase<Reminder> access;

    @Before
    public void openDb() {
        // Each test gets a new helper and AccessBase; the counts the tests assert assume the table
        // starts empty each time.
        access = new AccessBase<Reminder>(new Db(RuntimeEnvironment.getApplication()), Reminder.class);
    }

    @Test
    public void insertedRowReadsBackWithItsGeneratedId() {
        Reminder oil = new Reminder("Schimb ulei", 15000, true, 250.5);
        long id = access.insert(oil);

        assertTrue(id > 0);
        assertEquals(id, oil.id);
        Reminder read = access.get(id);
        assertEquals("Schimb ulei", read.title);
        assertEquals(15000, read.km);
        assertTrue(read.done);
        assertEquals(250.5, read.cost, 0.0);
    }

    @Test
    public void getByFieldMatchesOnlyThatValue() {
        // Three rows, two of them titled ITP: getByField must return just those two, while count
        // sees all three.
        access.insert(Arrays.asList(new Reminder("ITP", 0, false, 0), new Reminder("RCA", 0, false, 0),
                new Reminder("ITP", 1, false, 0)));

        List<Reminder> itp = access.getByField("title", "ITP");

        assertEquals(2, itp.size());
        assertEquals(3, access.count());
    }

    @Test
    public void updateRewritesTheRowWithTheSameId() {
        Reminder tyres = new Reminder("Anvelope", 30000, false, 0);
        access.insert(tyres);
        tyres.done = true;
        tyres.km = 31000;

        // update returns true, and the getAll check shows it rewrote the existing row rather than
        // adding a second one.
        assertTrue(access.update(tyres));

        Reminder read = access.get(tyres.id);
        assertTrue(read.done);
        assertEquals(31000, read.km);
        assertEquals(1, access.getAll().size());
    }

    @Test
    public void deleteRemovesOnlyThatRow() {
        Reminder a = new Reminder("A", 0, false, 0);
        Reminder b = new Reminder("B", 0, false, 0);
        access.insert(a);
        access.insert(b);

        assertTrue(access.delete(a.id));
        // A second delete of the same id finds no row and returns false; get then returns null for
        // that id.
        assertFalse(access.delete(a.id));

        assertNull(access.get(a.id));
        assertEquals("B", access.get(b.id).title);
    }

    @Test
    public void rowBreakingNotNullIsNotStored() {
        long id = access.insert(new Reminder(null, 0, false, 0));

        // A null title breaks the not-null column, so insert returns -1 and stores nothing,
        // without throwing.
        assertEquals(-1, id);
        assertEquals(0, access.count());
    }
}

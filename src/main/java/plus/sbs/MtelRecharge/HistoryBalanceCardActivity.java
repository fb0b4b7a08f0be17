package plus.sbs.MtelRecharge;

/** The balance cards the reseller sent (/history, category 4), in HistoryCardActivity's form and layout. */
public class HistoryBalanceCardActivity extends HistoryCardActivity {

    @Override
    protected String historyTitle() {
        return "Balance Card History";
    }

    @Override
    protected String historyCategory() {
        return "4";
    }
}

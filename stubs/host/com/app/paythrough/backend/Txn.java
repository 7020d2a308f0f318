// Stand-in for the app's backend server: one row of its transaction ledger.
package com.app.paythrough.backend;

import java.util.Date;

import org.json.JSONObject;

public final class Txn {
    /** Unique, e.g. "PT1000001". */
    public final String id;
    public final Date time;
    public final String agentId, type, status;
    /** walletDelta: + credit / - debit of the agent's wallet; balanceAfter: the wallet after it. */
    public final double amount, walletDelta, balanceAfter;
    /** The job's own fields (request parameters and reply values). */
    public final JSONObject fields;

    Txn(String id, Date time, String agentId, String type, String status, double amount, double walletDelta,
        double balanceAfter, JSONObject fields) {
        this.id = id;
        this.time = time;
        this.agentId = agentId;
        this.type = type;
        this.status = status;
        this.amount = amount;
        this.walletDelta = walletDelta;
        this.balanceAfter = balanceAfter;
        this.fields = fields;
    }
}

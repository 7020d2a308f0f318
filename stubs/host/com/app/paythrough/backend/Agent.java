// Stand-in for the app's backend server: one agent (retailer) of stubs/data/agents.json.
package com.app.paythrough.backend;

import org.json.JSONObject;

public final class Agent {
    /** The agent's entry in agents.json (changed in memory; areas keep per-agent extras here). */
    public final JSONObject data;

    Agent(JSONObject data) {
        this.data = data;
    }

    /** Sign-in id. */
    public String id() {
        return data.optString("id");
    }

    public String csrId() {
        return data.optString("csrId");
    }

    /** Current wallet balance. */
    public double wallet() {
        return data.optDouble("wallet", 0);
    }
}

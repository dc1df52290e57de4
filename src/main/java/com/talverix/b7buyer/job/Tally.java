/*
 * A per-instance accumulator. execute does nothing and returns input, while increment and record
 * build up a count and a JSON array that callers read back.
 */
package com.talverix.b7buyer.job;

import com.talverix.b7buyer.util.JobHandler;
import com.talverix.b7core.json.JsonArray;

public class Tally implements JobHandler.Job<Tally> {
	
	private int count;
	private JsonArray recorder = new JsonArray();

	@Override
	public Tally execute(Tally input) {
		// no operation
		return input;
	}
	
	public void increment() {
		++count;
	}
	
	public int getCount() {
		return count;
	}
	
	public void record(String recording) {
		recorder.add(recording);
	}
	
	public JsonArray getRecorder() {
		return recorder;
	}
}

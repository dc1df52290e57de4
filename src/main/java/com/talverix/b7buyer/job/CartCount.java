/*
 * Keeps the cart item count in static fields, so every instance reads and updates the same value.
 * execute applies the input's changedCount to that value as a delta.
 */
package com.talverix.b7buyer.job;

import android.util.Log;

import com.talverix.b7buyer.util.JobHandler;

public class CartCount implements JobHandler.Job<CartCount> {

	public int changedCount;
	
	private static int cartAmount;
	private static int cartTotal;
	
	public void setCartAmount(int amount) {
		cartAmount = amount;
	}
	
	public int getCartAmount() {
		return cartAmount;
	}
	
	public void setCartTotal(int total) {
		cartTotal = total;
	}
	
	public int getCartTotal() {
		return cartTotal;
	}

	@Override
	public CartCount execute(CartCount input) {
		// For example, a stored amount of 3 with changedCount -1 leaves 2, and the next line
		// writes that same value back.
		cartAmount += input.changedCount;
		input.setCartAmount(cartAmount);
		Log.i("028t", "changedCount="+input.changedCount);
		Log.i("028t", "mCurrentCartAmount=" + cartAmount);
		return input;
	}

}

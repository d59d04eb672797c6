/*
 * Holds two values that can be changed, and compares pairs by value: equals compares both parts
 * with Objects.equals, and hashCode combines the same two parts.
 */
package com.renvaro.common;

import java.util.Objects;

public class Pair<T1, T2> {
	private T1 _first;
	private T2 _second;

	public Pair(T1 first, T2 second) {
		this._first = first;
		this._second = second;
	}

	public T1 getFirst() {
		return _first;
	}

	public void setFirst(T1 first) {
		this._first = first;
	}

	public T2 getSecond() {
		return _second;
	}

	public void setSecond(T2 second) {
		this._second = second;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		try {
			// The cast cannot check type arguments, so pairs built with different type parameters
			// but equal parts are equal.
			Pair<T1, T2> pair = (Pair<T1, T2>) obj;
			return Objects.equals(this._first, pair.getFirst())
					&& Objects.equals(this._second, pair.getSecond());
		} catch (ClassCastException ex) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(_first, _second);
	}
}

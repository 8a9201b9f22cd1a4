package com.obtavio.misc;

import java.util.Objects;

/**
 * Two values held together, e. g. (name, index) of a path step or (label, value) of an encoding.
 * Equality is value equality of both parts.
 */
public class Pair<A, B> {
	A first;
	B second;

	public Pair() {
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public void setFirst(A first) {
		this.first = first;
	}

	public void setSecond(B second) {
		this.second = second;
	}

	// true if one of both parts equals o
	public boolean hasObject(Object o) {
		return Objects.equals(first, o) || Objects.equals(second, o);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}

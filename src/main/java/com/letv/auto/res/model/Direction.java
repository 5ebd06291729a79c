/*
 * Eight directions, each carrying three string resource ids: its own name and the names for its
 * left and right sides, read back through the getters and resolvable with Context.getString.
 */
package com.letv.auto.res.model;

import com.letv.auto.res.R;

public enum Direction {
	East(R.string.direction_east,R.string.direction_north,R.string.direction_south),
	South(R.string.direction_south,R.string.direction_west,R.string.direction_east),
	West(R.string.direction_west,R.string.direction_north,R.string.direction_south),
	North(R.string.direction_north,R.string.direction_west,R.string.direction_east),
	Southwest(R.string.direction_southwest,R.string.direction_south,R.string.direction_west),
	Southeast(R.string.direction_southeast,R.string.direction_east,R.string.direction_south),
	Northwest(R.string.direction_northwest,R.string.direction_west,R.string.direction_north),
	Northeest(R.string.direction_northeest,R.string.direction_north,R.string.direction_east),
	;

	private int leftDirection;
	private int rightDirection;
	private int directionText;

	/**
	 * Arguments come as text, left, right, while the fields are declared as left, right, text.
	 */
	Direction(int directionText,int leftDirection,int rightDirection){
		this.leftDirection = leftDirection;
		this.rightDirection = rightDirection;
		this.directionText = directionText;
	}

	public int getLeftDirection() {
		return leftDirection;
	}

	public int getRightDirection() {
		return rightDirection;
	}

	public int getDirectionText(){
		return directionText;
	}
	
}

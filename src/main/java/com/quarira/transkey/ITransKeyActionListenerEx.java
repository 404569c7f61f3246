package com.quarira.transkey;

public interface ITransKeyActionListenerEx {
	// 0: 문자 입력, 1: 삭제, 2: 전체 삭제
	void input(int type);
}

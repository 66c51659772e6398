package com.dorbebex.common.parser;

/**
 * 标记接口：实现类可由JsonParser按字段名从JSON填充
 */
public interface IJsonParse {
}

package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The crawling marker component.
 */
public class CrawlingComponent implements Component {
}

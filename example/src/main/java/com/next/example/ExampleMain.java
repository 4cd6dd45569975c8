package com.next.example;

import java.util.Arrays;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Stores one item for each name given after the search text, then searches the index of names
 * for that text: ExampleMain TEXT NAME...
 */
public class ExampleMain {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: ExampleMain TEXT [NAME...]");
			System.exit(2);
		}
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml")) {
			ExampleItemService service = context.getBean(ExampleItemService.class);
			StringBuilder report = new StringBuilder();
			for (ExampleItem item : service.store(Arrays.asList(args).subList(1, args.length))) {
				report.append("stored ").append(item.getId()).append(' ').append(item.getName()).append('\n');
			}
			Map<Long, String> found = service.search(args[0]);
			report.append("found ").append(found.size()).append(" for \"").append(args[0]).append("\"\n");
			found.forEach((id, name) -> report.append(id).append(' ').append(name).append('\n'));
			System.out.print(report);
		}
	}
}

{
"super_categories":[{"name": "Test Super Category A", "image": "http://images.example/test.png", "sub_sections": [{"name": "Test Sub Section A1", "image": "http://images.example/test.png", "short_description": "Test description A1", "package_name": "test.sub.a1"}, {"name": "Test Sub Section A2", "image": "http://images.example/test.png", "short_description": "Test description A2", "package_name": "test.sub.a2"}]}]
}

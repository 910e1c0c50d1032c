[
{"name": "Test Course A", "package_name": "com.ixnonor.crafts"},
{"name": "Test Course B", "package_name": "test.course.b"}
]
